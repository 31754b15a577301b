/*
 * Connects to an ActiveMQ broker described in a classpath XML file and sends or receives text
 * messages on one destination. The file is parsed once, when the class loads, into a map keyed by
 * broker_id. Each constructor looks up its element, opens and starts a connection, and creates one
 * session and a topic or queue that send and receive both use. send publishes one message at a
 * time; receive registers an asynchronous listener that passes each message's text to the
 * receiver.
 */
package com.normetix.framework.mq.activemq;

import com.normetix.framework.mq.MQConfig;
import com.normetix.framework.mq.MQObject;
import com.normetix.framework.mq.MQReceiver;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActiveMQ消息队列对象。/config/activemq.xml在类首次使用时读取一次，每个broker_id一个activemq元素。
 */
public class ActiveMQObject extends MQObject {

    private static Logger log = LoggerFactory.getLogger(ActiveMQObject.class);

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root, not relative to
     * this package.
     */
    private static String CONFIG_PATH = "/config/activemq.xml";

    // broker_id -> activemq配置元素
    private static Map<String, Element> configMap = new HashMap<String, Element>(100);

    /**
     * One session per object, shared by send and by every consumer that receive registers.
     */
    private Session session;
    private Destination destination;

    static {
        // Runs once, before any constructor, so configMap is complete before the first lookup.
        initConfigMap();
    }

    private static void initConfigMap() {
        // If the resource is missing, getResourceAsStream returns null and the reader throws; the
        // catch logs it, configMap stays empty, and every constructor then throws
        // IllegalArgumentException.
        try (InputStreamReader in = new InputStreamReader(ActiveMQObject.class.getResourceAsStream(CONFIG_PATH))) {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(in);
            for (Iterator<Element> iter = document.getRootElement().elementIterator("activemq"); iter.hasNext();) {
                Element config = iter.next();
                // A repeated broker_id replaces the earlier element, because HashMap.put
                // overwrites.
                configMap.put(config.elementText("broker_id"), config);
            }
        } catch (Exception e) {
            // Only logged, so class loading still succeeds even when the file is unreadable.
            log.error("[ActiveMQ配置]加载ActiveMQ配置文件异常：", e);
        }
    }

    /**
     * 按broker_id连接broker并创建目的地；mode为topic时创建topic，否则为queue
     * @param brokerId activemq.xml中的broker_id
     */
    public ActiveMQObject(String brokerId) {
        Element config = configMap.get(brokerId);
        if (config == null) {
            throw new IllegalArgumentException("[ActiveMQ配置]未找到broker_id：" + brokerId);
        }
        try {
            Connection connection = new ActiveMQConnectionFactory(config.elementText("broker_url")).createConnection();
            // start must run before consumers can get messages; JMS holds delivery to listeners
            // until the connection is started.
            connection.start();
            // false makes the session non-transacted, so each send goes out at once;
            // AUTO_ACKNOWLEDGE acknowledges a message when the listener returns.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            String destinationName = config.elementText("destination");
            // mode is compared ignoring case; any other value, or a missing mode element (null),
            // makes a queue, where each message goes to one consumer instead of to every
            // subscriber.
            destination = MQConfig.MODE_TOPIC.equalsIgnoreCase(config.elementText("mode"))
                    ? session.createTopic(destinationName) : session.createQueue(destinationName);
        } catch (JMSException e) {
            log.error("连接ActiveMQ异常：", e);
            // Wrapped as unchecked, so the constructor declares no throws clause and callers get a
            // runtime exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void send(String message) throws JMSException {
        // A producer is created and closed for each message, so nothing is kept between send
        // calls.
        MessageProducer producer = session.createProducer(destination);
        producer.send(session.createTextMessage(message));
        producer.close();
    }

    @Override
    public void receive(MQReceiver receiver) throws JMSException {
        // The consumer is not kept in a field. Each call adds another consumer, so two receive
        // calls on a queue split its messages between them.
        session.createConsumer(destination).setMessageListener(message -> {
            try {
                // Assumes a TextMessage. A JMSException from getText is only logged, so the
                // listener returns normally and the message is still acknowledged.
                receiver.process(((TextMessage) message).getText());
            } catch (JMSException e) {
                log.error("读取ActiveMQ消息异常：", e);
            }
        });
    }
}
