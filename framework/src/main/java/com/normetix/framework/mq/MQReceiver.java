/*
 * Links a handler to an MQObject: start passes this receiver to receive, which then calls process
 * once for each incoming text message.
 */
package com.normetix.framework.mq;

/**
 * 消息接收器，子类设置mqObject并实现process
 */
public abstract class MQReceiver {

    protected MQObject mqObject;

    /**
     * 处理收到的一条文本消息
     * @param message 消息内容
     */
    public abstract void process(String message);

    /**
     * 开始接收消息
     */
    public void start() throws Exception {
        // Throws NullPointerException if the subclass has not set mqObject before start.
        mqObject.receive(this);
    }
}
