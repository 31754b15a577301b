package com.normetix.framework.mq;

/**
 * mq相关配置
 */
public class MQConfig {
    /**
     * topic模式
     */
    public static final String MODE_TOPIC = "topic";
    /**
     * queue模式
     */
    public static final String MODE_QUEUE = "queue";
}
