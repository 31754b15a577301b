package com.normetix.framework.server.demo;

/**
 * 测试用ICE服务接口，客户端以标识com.normetix.framework.server.demo.GreeterPrx调用
 */
public interface Greeter {
}
