package com.normetix.framework.mq;

/**
 * mq的工厂类
 */
public abstract class MQFactory {

    /**
     * 获取消息发送器
     * @return
     */
    public abstract MQSender getMQSender();

    /**
     * 获取消息队列对象
     * @return
     */
    public abstract MQObject getMQObject();
}
