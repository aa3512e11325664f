/*
 * Builds a Drools knowledge base from a BPMN2 flow and a DRL rule file read from the classpath,
 * then opens one stateful session holding a Document fact. A listener prints process start,
 * process completion and each node about to trigger to standard error. run then starts process
 * "TestFlow" and fires rules. The session stays in a field so insertEvent can add Event facts to
 * it later, so run must be called first.
 */
package com.example.test;

import org.apache.commons.io.IOUtils;
import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.event.process.DefaultProcessEventListener;
import org.drools.event.process.ProcessCompletedEvent;
import org.drools.event.process.ProcessNodeLeftEvent;
import org.drools.event.process.ProcessNodeTriggeredEvent;
import org.drools.event.process.ProcessStartedEvent;
import org.drools.io.ResourceFactory;
import org.drools.runtime.StatefulKnowledgeSession;

public class FlowTest {

  /**
   * Set only by run, so insertEvent fails with a null session if called earlier.
   */
  private StatefulKnowledgeSession ksession;

  /**
   * Only three callbacks print output; all other overrides are left empty.
   */
  class EventListener extends DefaultProcessEventListener {

    @Override
    public void afterProcessCompleted(ProcessCompletedEvent event) {
      System.err.println("Process completed");
    }

    @Override
    public void afterProcessStarted(ProcessStartedEvent event) {
      System.err.println("Process started");
    }

    @Override
    public void afterNodeLeft(ProcessNodeLeftEvent event) {}

    @Override
    public void beforeNodeLeft(ProcessNodeLeftEvent event) {}

    @Override
    public void beforeNodeTriggered(ProcessNodeTriggeredEvent event) {
      // Node id and name come from the node instance about to be triggered.
      long nodeId = event.getNodeInstance().getNodeId();
      String name = event.getNodeInstance().getNodeName();
      System.err.println("@node: " + nodeId + " - " + name);
    }

    @Override
    public void afterNodeTriggered(ProcessNodeTriggeredEvent event) {}

    @Override
    public void beforeProcessCompleted(ProcessCompletedEvent event) {}

    @Override
    public void beforeProcessStarted(ProcessStartedEvent event) {}

  }

  public void run() throws Exception {

    KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
    String ruleString = IOUtils.toString(getClass().getResource("/resources/rules.drl"));
    String flowString = IOUtils.toString(getClass().getResource("/resources/flow.bpmn2"));

    kbuilder.add(ResourceFactory.newByteArrayResource(flowString.getBytes()), ResourceType.BPMN2);
    kbuilder.add(ResourceFactory.newByteArrayResource(ruleString.getBytes()), ResourceType.DRL);
    KnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase();
    // Checked after both resources are added, so an error in either file stops the build before
    // any session exists.
    if (kbuilder.hasErrors()) {
      System.err.println(kbuilder.getErrors().toString());
      throw new IllegalStateException("The rules or the flow did not build");
    }
    kbase.addKnowledgePackages(kbuilder.getKnowledgePackages());
    ksession = kbase.newStatefulKnowledgeSession();
    ksession.insert(new Document());
    ksession.addEventListener(new EventListener());
    new Thread(new Runnable() {
      public void run() {
        // The id must match a process declared in flow.bpmn2; rules fire after the start so
        // activations from the Document and the process can run.
        ksession.startProcess("TestFlow");
        ksession.fireAllRules();
      }
    }).run();
  }

  public void insertEvent(Event fact) throws Exception {
    ksession.insert(fact);
    // Firing right after the insert lets rules that match the new Event run at once.
    ksession.fireAllRules();
  }

  public static void main(String[] args) throws Exception {
    FlowTest flowTest = new FlowTest();
    flowTest.run();
    // The pauses separate starting the flow from inserting the "Created" event and let output
    // appear before exit.
    Thread.sleep(2000);
    System.err.println("Inserting create event");
    flowTest.insertEvent(new Event("Created"));
    Thread.sleep(3000);
  }
}
