/*
 * Abstract commons-pool2 factory base for pooled MQObject instances, holding a broker id.
 */
package com.normetix.framework.mq;

import org.apache.commons.pool2.BasePooledObjectFactory;

/**
 * mq中的消息队列对象的工厂类
 */
public abstract class MQObjectFactory extends BasePooledObjectFactory<MQObject> {

    protected String brokerId;
}
