/*
 * Starts the Ice component server when the web application starts, running it on a separate thread
 * held in a static field. contextInitialized creates and starts that thread only while the field
 * is null. contextDestroyed interrupts it if it exists.
 */
package com.normetix.framework.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组件服务启动监听器
 */
public class ComponentServerListener implements ServletContextListener {

    private static Logger log = LoggerFactory.getLogger(ComponentServerListener.class);

    public static Thread thread = null;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        log.info("ComponentServerListener启动");
        // The field is never reset, so later calls in the same class loader start no second
        // server.
        if (thread == null) {
            // 启动Ice Server
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    ComponentServer iceServer = new ComponentServer();
                    iceServer.start();
                }
            });

            // Startup runs off the servlet thread, so context start does not wait for Ice and
            // database setup, and an exception from start stays in that thread.
            thread.start();

        }
        log.info("ComponentServerListener启动完成");
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        log.info("ComponentServerListener销毁");
        if (thread != null) {
            thread.interrupt();
        }
        log.info("ComponentServerListener销毁完成");
    }

}
