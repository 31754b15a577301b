/*
 * Builds the Redis pools on a background thread when the web application starts and closes them
 * when it stops.
 */
package com.normetix.framework.nosql.redis;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisListener implements ServletContextListener {
	private static Logger log = LoggerFactory.getLogger(RedisListener.class);
	public static Thread thread = null;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		log.info("RedisListener启动");

		// The static thread is checked so a second start in the same class loader spawns no new
		// thread, and the method returns before the pools exist, so early getRedisPool calls may
		// get null.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					RedisInitializer redisInitializer = new RedisInitializer();
					redisInitializer.initPool();
				}
			});
			thread.start();
		}
		log.info("RedisListener启动完成");
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		log.info("RedisListener销毁");
		if (thread != null) {
			// A fresh instance reaches the same pools because RedisInitializer keeps them in
			// static fields.
			RedisInitializer redisInitializer = new RedisInitializer();
			redisInitializer.destoryPool();
			thread.interrupt();
		}
		log.info("RedisListener销毁完成");
	}
}
