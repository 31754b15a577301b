/*
 * Builds one ActiveMQObject, and so one connection and session, per factory at construction, and
 * every sender it returns, plus getMQObject, shares that object.
 */
package com.normetix.framework.mq.activemq;

import com.normetix.framework.mq.MQFactory;
import com.normetix.framework.mq.MQObject;
import com.normetix.framework.mq.MQSender;

/**
 * ActiveMQ的mq工厂，一个工厂对应一个broker
 */
public class ActiveMQFactory extends MQFactory {

    private MQObject mqObject;

    /**
     * Throws IllegalArgumentException for an unknown broker id, or IllegalStateException if
     * connecting fails, both raised by ActiveMQObject.
     */
    public ActiveMQFactory(String brokerId) {
        mqObject = new ActiveMQObject(brokerId);
    }

    @Override
    public MQSender getMQSender() {
        return new MQSender(mqObject);
    }

    @Override
    public MQObject getMQObject() {
        return mqObject;
    }
}
