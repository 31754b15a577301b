package com.normetix.framework.mq.activemq;

import static org.junit.Assert.*;

import com.normetix.framework.mq.MQFactory;
import com.normetix.framework.mq.MQSender;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在127.0.0.1:61616启动真实的ActiveMQ broker
 */
public class ActiveMQTest {
    private static BrokerService broker;

    /**
     * Collects processed messages for the test thread. process runs on the JMS delivery thread, so
     * the queue must be thread-safe.
     */
    public static class Collector extends ActiveMQReceiver {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

        public Collector(String brokerId) {
            super(brokerId);
        }

        @Override
        public void process(String message) {
            messages.add(message);
        }

        String next() throws InterruptedException {
            // Waits up to 10 seconds and returns null on timeout, so a lost message fails the
            // assertion instead of hanging the test.
            return messages.poll(10, TimeUnit.SECONDS);
        }
    }

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        // No persistence and no JMX, so the broker keeps no state between runs.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:61616");
        broker.start();
        // Blocks until the connector accepts connections, so the first test cannot connect too
        // early.
        broker.waitUntilStarted();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    @Test
    public void queueDeliversTextsInOrder() throws Exception {
        Collector receiver = new Collector("orders");
        // Subscribes before sending; topic subscribers receive only messages sent after they
        // subscribe.
        receiver.start();
        // A separate factory opens its own connection and session apart from the receiver's.
        MQFactory factory = new ActiveMQFactory("orders");
        MQSender sender = factory.getMQSender();
        sender.send("first");
        sender.send("second");
        // One producer session on one queue delivers in send order.
        assertEquals("first", receiver.next());
        assertEquals("second", receiver.next());
    }

    @Test
    public void topicDeliversToEveryReceiver() throws Exception {
        Collector one = new Collector("news");
        Collector two = new Collector("news");
        // Both subscribe before the send, so each gets its own copy of the message.
        one.start();
        two.start();
        new ActiveMQFactory("news").getMQSender().send("headline");
        assertEquals("headline", one.next());
        assertEquals("headline", two.next());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownBrokerIdIsRefused() {
        // Rejected by the configMap lookup in ActiveMQObject before any connection is attempted.
        new ActiveMQFactory("nope");
    }
}
