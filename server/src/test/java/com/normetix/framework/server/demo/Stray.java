package com.normetix.framework.server.demo;

/**
 * 测试用接口，其实现类StrayImpl没有实现它
 */
public interface Stray {
}
