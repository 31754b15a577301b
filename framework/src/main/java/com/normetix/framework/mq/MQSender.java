/*
 * Thin wrapper that forwards each send to the MQObject given at construction; ActiveMQFactory
 * hands the same object to every sender it creates.
 */
package com.normetix.framework.mq;

/**
 * 消息发送器，向其消息队列对象的目的地发送消息
 */
public class MQSender {

    private MQObject mqObject;

    public MQSender(MQObject mqObject) {
        this.mqObject = mqObject;
    }

    /**
     * 发送一条文本消息
     * @param message 消息内容
     */
    public void send(String message) throws Exception {
        mqObject.send(message);
    }
}
