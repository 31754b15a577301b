package com.normetix.framework.server;

import Ice.Current;
import Ice.LocalObjectHolder;
import Ice.ServantLocator;
import Ice.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组件服务定位器
 */
public class ComponentServantLocator implements ServantLocator {

    private static Logger log = LoggerFactory.getLogger(ComponentServantLocator.class);

    /**
     * 请求路由定位器, 根据Identity属性返回合适的Ice.Object对象(Servant对象)
     */
    public Ice.Object locate(Current curr, LocalObjectHolder cookie) throws UserException {
        // The identity name is also the proxy class name that selects the servant, e.g.
        // com.example.demo.DemoServicePrx.
        log.debug("Calling Current Id :{}", curr.id.name);
        if (null != curr.id.name) {
            // 获得servant对象池中对应Ice接口口的Servant
            return ComponentServantFactory.getServantBean(curr.id.name);
        }
        // A null return, here or from the factory, makes Ice answer the request with an
        // object-not-exist error.
        return null;
    }

    /**
     * 负责状态清理工作，它在以下条件同时满足的情况下被调用
     * 1.存在当前调用的回话—— 意即locate方法返回了有效的servant对象
     * 2.调用可以继续进行(对于批量调用的单向调用，直到批处理结束后才会调用这个函数)
     * 3.对象适配器本身不会发生异常
     * @param curr 当前请求
     * @param servant 控制远程请求的servant对象
     * @param cookie 由locate()方法返回的Object对象
     */
    public void finished(Current curr, Ice.Object servant, Object cookie) throws UserException {
        // empty
    }

    /**
     * 当adapter停止时, ObjectAdapter对象调用该函数
     * @param category 定位器注册时使用的category
     */
    public void deactivate(String category) {
        // empty
    }

}
