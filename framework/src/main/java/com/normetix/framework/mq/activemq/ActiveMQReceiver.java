/*
 * Abstract receiver that stores a new ActiveMQObject for the given broker id in the inherited
 * mqObject field; subclasses implement process(String).
 */
package com.normetix.framework.mq.activemq;

import com.normetix.framework.mq.MQReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActiveMQReceiver extends MQReceiver {

    private static Logger log = LoggerFactory.getLogger(ActiveMQReceiver.class);

    @Override
    public abstract void process(String message);

    public ActiveMQReceiver(String brokerId){
        //初始化ActiveMQ消息队列对象
        mqObject = new ActiveMQObject(brokerId);
    }

}
