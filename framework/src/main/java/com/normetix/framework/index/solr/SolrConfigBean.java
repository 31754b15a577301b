/*
 * Mutable holder for one named Solr connection setup. SolrPool fills it from its XML file, and
 * Solr reads it when building a client and sending writes.
 */
package com.normetix.framework.index.solr;

import java.util.List;

public class SolrConfigBean { 
		/**
		 * Key under which SolrPool stores this bean and its connection manager; a later entry with
		 * the same name replaces the earlier one in both lookups.
		 */
		private String solrName = "";
		
		/**
		 * Compared, ignoring case, to the SolrConfig constants; any other value leaves
		 * getSolrClient returning null.
		 */
		private String solrClientMode = "";	// solr客户端模式：CLIENT_MODE_HTTP、CLIENT_MODE_LBHTTP

		/**
		 * Null until set. HTTP mode uses only the first entry, while LBHTTP mode passes every
		 * entry to the load-balancing client.
		 */
		private List<String> serverUrlList;// solr服务器地址

		private int connectionTimeout = 0; // HTTP连接超时毫秒

		private int socketTimeout = 0; // 套接字连接超时毫秒

		/**
		 * In HTTP mode this is set on the client itself; in LBHTTP mode it sizes the pooling
		 * connection manager shared by that solr name.
		 */
		private int defaultMaxConnectionsPerHost = 0; // 客户端->solr服务器的最大并发连接数

		private int maxTotalConnections = 0; // 客户端->solr服务器的最大同时打开的并发连接数

		/**
		 * Read only in HTTP mode, as is allowCompression; the LBHTTP branch ignores both.
		 */
		private boolean followRedirects = false; // HTTP连接是否应遵循重定向(默认：false)

		private boolean allowCompression = true; // HTTP连接是否需要压缩

		/**
		 * Passed with each add and delete, so Solr commits within this many milliseconds;
		 * deleteById also commits at once after a successful delete.
		 */
		private int commitWithin = 0;// commit within 参数(毫秒)
					       
		public String getSolrName() {
		    return solrName;
		}

		public void setSolrName(String solrName) {
		    this.solrName = solrName;
		}

		public String getSolrClientMode() {
		    return solrClientMode;
		}

		public void setSolrClientMode(String solrClientMode) {
		    this.solrClientMode = solrClientMode;
		}

		public List<String> getServerUrlList() {
		    return serverUrlList;
		}

		public void setServerUrlList(List<String> serverUrlList) {
		    this.serverUrlList = serverUrlList;
		}

		public int getConnectionTimeout() {
		    return connectionTimeout;
		}

		public void setConnectionTimeout(int connectionTimeout) {
		    this.connectionTimeout = connectionTimeout;
		}

		public int getSocketTimeout() {
		    return socketTimeout;
		}

		public void setSocketTimeout(int socketTimeout) {
		    this.socketTimeout = socketTimeout;
		}

		public int getDefaultMaxConnectionsPerHost() {
		    return defaultMaxConnectionsPerHost;
		}

		public void setDefaultMaxConnectionsPerHost(int defaultMaxConnectionsPerHost) {
		    this.defaultMaxConnectionsPerHost = defaultMaxConnectionsPerHost;
		}

		public int getMaxTotalConnections() {
		    return maxTotalConnections;
		}

		public void setMaxTotalConnections(int maxTotalConnections) {
		    this.maxTotalConnections = maxTotalConnections;
		}

		public boolean getFollowRedirects() {
		    return followRedirects;
		}

		public void setFollowRedirects(boolean followRedirects) {
		    this.followRedirects = followRedirects;
		}

		public boolean getAllowCompression() {
		    return allowCompression;
		}

		public void setAllowCompression(boolean allowCompression) {
		    this.allowCompression = allowCompression;
		}

		public int getCommitWithin() {
		    return commitWithin;
		}

		public void setCommitWithin(int commitWithin) {
		    this.commitWithin = commitWithin;
		}
		    

}
