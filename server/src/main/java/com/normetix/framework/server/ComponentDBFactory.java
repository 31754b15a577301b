package com.normetix.framework.server;

import com.normetix.framework.util.DateKit;

import java.io.InputStreamReader;
import java.util.Date;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用组件的数据库初始化工厂
 */
public class ComponentDBFactory {

    private static Logger log = LoggerFactory.getLogger(ComponentDBFactory.class);

    public static void init() {
        long startTime = new Date().getTime();
        log.info("组件服务器初始化数据库开始：{}", DateKit.formatDate(startTime, "yyyy-MM-dd HH:mm:ss.SS"));

        // 从proxool配置文件初始化数据库连接池
        // A missing proxool.xml makes getResourceAsStream return null. The reader constructor then
        // throws; each error is logged and rethrown, so the server does not start without its pool.
        try (InputStreamReader in = new InputStreamReader(
                ComponentDBFactory.class.getResourceAsStream(ComponentServerConfig.DB_CONFIG))) {
            JAXPConfigurator.configure(in, false);
        } catch (ProxoolException pe) {
            log.error("组件服务器初始化数据库出错[ProxoolException]：{}", pe);
            throw new RuntimeException(pe);
        } catch (Exception e) {
            log.error("组件服务器初始化数据库出错[Exception]：{}", e);
            throw new RuntimeException(e);
        }

        long endTime = new Date().getTime();
        log.info("组件服务器初始化数据库结束：{}", DateKit.formatDate(endTime, "yyyy-MM-dd HH:mm:ss.SS"));
        log.info("组件服务器初始化数据库耗时：{} ms", (endTime - startTime));
    }
}
