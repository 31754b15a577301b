package com.normetix.framework.mq;

/**
 * 消息队列对象：一个broker的连接及其目的地(topic或queue)
 */
public abstract class MQObject {

    /**
     * 向目的地发送一条文本消息
     * @param message 消息内容
     */
    public abstract void send(String message) throws Exception;

    /**
     * 开始接收目的地的文本消息，每条消息交给receiver.process处理
     * @param receiver 消息接收器
     */
    public abstract void receive(MQReceiver receiver) throws Exception;
}
