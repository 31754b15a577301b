/*
 * Plain holder for one Redis node's pool and server settings, filled through setters with no
 * validation, so unset ints are 0, booleans false and references null. Servers are an inner,
 * non-static class, so each must be created from an existing bean, as bean.new
 * RedisServerConfigBean(), and each server carries its own host, port, timeout and password.
 */
package com.normetix.framework.nosql.redis;

import java.util.List;

/**
 * redis.xml中一个redis节点的配置
 */
public class RedisConfigBean {
	private String redisName;
	/**
	 * Kept as a free string, so this bean does not check that it matches one of the two modes.
	 */
	private String redisMode; // RedisConfig.REDIS_MODE_STANDALONE、REDIS_MODE_CLUSTER
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes to it show through
	 * the getter.
	 */
	private List<RedisServerConfigBean> serverConfigList;
	private int maxTotal;
	private int maxIdle;
	private int maxWait; // 获取连接的最大等待毫秒
	private boolean testOnBorrow;
	private boolean testOnReturn;

	/**
	 * servers下一个server元素的配置
	 */
	public class RedisServerConfigBean {
		private String host;
		private int port;
		private int timeout;
		private String password;

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	public String getRedisName() {
		return redisName;
	}

	public void setRedisName(String redisName) {
		this.redisName = redisName;
	}

	public String getRedisMode() {
		return redisMode;
	}

	public void setRedisMode(String redisMode) {
		this.redisMode = redisMode;
	}

	/**
	 * Null until set, so callers that iterate it must handle null.
	 */
	public List<RedisServerConfigBean> getServerConfigList() {
		return serverConfigList;
	}

	public void setServerConfigList(List<RedisServerConfigBean> serverConfigList) {
		this.serverConfigList = serverConfigList;
	}

	public int getMaxTotal() {
		return maxTotal;
	}

	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public int getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}

	public boolean getTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public boolean getTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}
}
