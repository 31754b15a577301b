/*
 * Starts an Ice server from a resource-bundle configuration. start copies every bundle entry into
 * Ice properties and, when the flag is set, sets up the database pool. It then creates the
 * communicator and an object adapter on the configured id and endpoints, and registers one servant
 * locator before activating. start returns once the adapter is active, keeping the communicator,
 * adapter and locator in fields; main just builds one server and starts it.
 */
package com.normetix.framework.server;

import Ice.Communicator;
import Ice.InitializationData;
import Ice.ObjectAdapter;
import Ice.Properties;
import Ice.ServantLocator;
import Ice.Util;

import com.normetix.framework.util.DateKit;
import com.normetix.framework.util.PropertiesKit;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用组件服务器类
 *
 */
public class ComponentServer {

    private static Logger log = LoggerFactory.getLogger(ComponentServer.class);

    private Communicator communicator = null;
    private ObjectAdapter objectAdapter = null;
    private ServantLocator servantLocator = null;

    public static void main(String[] args) {
        ComponentServer iceServer = new ComponentServer();
        log.info("开始启动组件服务器...");
        iceServer.start();
    }

    public void start() {
        long startTime = new Date().getTime();
        log.info("组件服务器启动开始：{}", DateKit.formatDate(startTime, "yyyy-MM-dd HH:mm:ss.SS"));

        // 创建一个属性对象
        Properties prop = Util.createProperties();

        // 从配置文件中读取配置参数
        Map<String, String> config = PropertiesKit.getBundleAllProperties(ComponentServerConfig.SERVER_CONFIG);
        // Every entry becomes an Ice property, so Ice runtime settings can live in the same file;
        // the Server.* keys are read back from the map below.
        for (String key : config.keySet()) {
            prop.setProperty(key, config.get(key));
        }
        log.info("组件服务器运行环境配置:{}", config);

        // 数据库初始化判断
        String initDBFactory = config.get("Server.initDBFactory");
        // Only the exact lowercase string true enables it; a missing key skips database setup.
        // It runs before the communicator is created, so requests find the pool ready, and a failure
        // ends the start.
        if ("true".equals(initDBFactory)) {
            // 执行数据库初始化
            ComponentDBFactory.init();
        }

        // 配置InitializationData
        InitializationData initData = new InitializationData();
        // The communicator reads its properties when it is created, so all of them must be set
        // before Util.initialize.
        initData.properties = prop;

        // 创建Ice.Communicator对象
        communicator = Util.initialize(initData);
        log.info("组件服务器Communicator对象成功.");

        // 获取服务端口
        String adapterId = config.get("Server.AdapterId");
        String endPoint = config.get("Server.EndPoint");
        log.info("组件服务器当前使用适配器Id[{}], 监听请求端点[{}]", adapterId, endPoint);

        // 主要是ic.Ice.object^.Servant[id]的map, 每个servant只能注册一次
        objectAdapter = communicator.createObjectAdapterWithEndpoints(adapterId, endPoint);

        // 只定义一个服务定位器 用于转发到同一接口的不同实现
        servantLocator = new ComponentServantLocator();
        // The empty category makes this the default locator, consulted for any identity whose
        // category has no locator of its own; the identity name becomes the servant key in
        // ComponentServantFactory.
        objectAdapter.addServantLocator(servantLocator, "");

        // From here the adapter dispatches requests.
        objectAdapter.activate();
        // The name is this server object's identity hash, applied to the calling thread only at
        // the end, after the start has succeeded.
        String threadName = String.valueOf(System.identityHashCode(this));
        log.info("组件服务器启动线程[{}]", threadName);

        log.info("组件服务器启动成功!");

        long endTime = new Date().getTime();
        log.info("组件服务器启动完成：{}", DateKit.formatDate(endTime, "yyyy-MM-dd HH:mm:ss.SS"));
        log.info("本次启动耗时：{} ms", (endTime - startTime));

        // 重设当前线程的名称
        Thread.currentThread().setName(threadName);
    }

}
