package com.normetix.framework.server;

/**
 * 组件服务器配置类
 */
public class ComponentServerConfig {

    /**
     * 组件服务器配置文件路径
     */
    public static final String SERVER_CONFIG = "config/component_server_config";

    /**
     * 数据库配置文件路径
     */
    public static final String DB_CONFIG = "/config/proxool.xml";

    /**
     * ICE服务代理Prx的后辍
     */
    public static final String PROXY_SUFFIX = "Prx";
}
