/*
 * Checks, by capturing standard error, that the flow logs its start at node 2, ignores a Deleted
 * event and completes at node 3 only after a Created event.
 */
package com.example.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class FlowTestTest {

  @Test
  public void onlyCreatedEventCompletesTestFlow() throws Exception {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream saved = System.err;
    // Autoflush makes each printed line reach the buffer before the next assertion reads it.
    System.setErr(new PrintStream(err, true));
    try {
      FlowTest flow = new FlowTest();
      flow.run();
      assertTrue(err.toString().endsWith("@node: 2 - Created\nProcess started\n"));
      flow.insertEvent(new Event("Deleted"));
      // Scanning the whole log means a completion message at any point fails the test.
      assertFalse(err.toString().contains("Process completed"));
      flow.insertEvent(new Event("Created"));
      assertTrue(err.toString().endsWith("@node: 3 - End\nProcess completed\n"));
    } finally {
      // Restoring the original stream even after a failed assertion keeps later tests printing
      // normally.
      System.setErr(saved);
    }
  }
}
