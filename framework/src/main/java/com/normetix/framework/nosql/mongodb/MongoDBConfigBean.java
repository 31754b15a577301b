/*
 * Plain holder for one MongoDB node's settings, filled through setters with no validation, so
 * unset ints stay 0 and unset references stay null. The server address and write concern types are
 * inner, non-static classes, so they can only be created from an existing bean, as bean.new
 * ServerAddressConfigBean(), and each keeps a hidden reference to that bean.
 */
package com.normetix.framework.nosql.mongodb;

import java.util.List;

/**
 * mongodb.xml中一个mongodb节点的配置
 */
public class MongoDBConfigBean {
	private String dbName; // 数据库名，同时作为认证库
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes to that list show
	 * through getServerAddressList.
	 */
	private List<ServerAddressConfigBean> serverAddressList;
	private String userName;
	private String password;
	private int connectionsPerHost;
	private int connectTimeout; // 毫秒
	private int maxWaitTime; // 毫秒
	private int socketTimeout; // 毫秒
	private int threadsAllowedToBlockForConnectionMultiplier;
	private WriteConcernConfigBean writeConcernConfig; // 可选，为null时使用JOURNALED

	/**
	 * server_addresses下一个server_address元素的配置
	 */
	public class ServerAddressConfigBean {
		private String inetAddress;
		/**
		 * Stays 0 until setPort is called.
		 */
		private int port;

		public String getInetAddress() {
			return inetAddress;
		}

		public void setInetAddress(String inetAddress) {
			this.inetAddress = inetAddress;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	/**
	 * write_concern元素的配置
	 */
	public class WriteConcernConfigBean {
		private int w;
		/**
		 * The accessors are getWTimeout and setWTimeout, which JavaBeans introspection reads as a
		 * property named WTimeout, not wTimeout, since two leading capitals are left as they are.
		 */
		private int wTimeout; // 毫秒
		private boolean journal;

		public int getW() {
			return w;
		}

		public void setW(int w) {
			this.w = w;
		}

		public int getWTimeout() {
			return wTimeout;
		}

		public void setWTimeout(int wTimeout) {
			this.wTimeout = wTimeout;
		}

		public boolean getJournal() {
			return journal;
		}

		public void setJournal(boolean journal) {
			this.journal = journal;
		}
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Null until set, so callers that iterate it must handle null.
	 */
	public List<ServerAddressConfigBean> getServerAddressList() {
		return serverAddressList;
	}

	public void setServerAddressList(List<ServerAddressConfigBean> serverAddressList) {
		this.serverAddressList = serverAddressList;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getConnectionsPerHost() {
		return connectionsPerHost;
	}

	public void setConnectionsPerHost(int connectionsPerHost) {
		this.connectionsPerHost = connectionsPerHost;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getMaxWaitTime() {
		return maxWaitTime;
	}

	public void setMaxWaitTime(int maxWaitTime) {
		this.maxWaitTime = maxWaitTime;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public int getThreadsAllowedToBlockForConnectionMultiplier() {
		return threadsAllowedToBlockForConnectionMultiplier;
	}

	public void setThreadsAllowedToBlockForConnectionMultiplier(int threadsAllowedToBlockForConnectionMultiplier) {
		this.threadsAllowedToBlockForConnectionMultiplier = threadsAllowedToBlockForConnectionMultiplier;
	}

	public WriteConcernConfigBean getWriteConcernConfig() {
		return writeConcernConfig;
	}

	public void setWriteConcernConfig(WriteConcernConfigBean writeConcernConfig) {
		this.writeConcernConfig = writeConcernConfig;
	}
}
