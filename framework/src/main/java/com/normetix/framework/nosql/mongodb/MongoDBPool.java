/*
 * Loads MongoDB connection settings from the classpath XML resource /config/mongodb.xml and keeps
 * one shared MongoClient per configured database name. Loading runs once, from the static
 * initializer, when the class is first used. initConfigList parses each mongodb element into a
 * MongoDBConfigBean and stores it in configList and configMap. initMongoDBPool then reads
 * configList to build the clients, so the two steps must run in that order. Callers look up
 * clients and their settings by db_name through the two static getters.
 */
package com.normetix.framework.nosql.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBPool {

	private static Logger log = LoggerFactory.getLogger(MongoDBPool.class);
	private static String CONFIG_PATH = "/config/mongodb.xml";

	/**
	 * Holds the parsed entries in file order; initMongoDBPool builds one client for each.
	 */
	private static List<MongoDBConfigBean> configList = new ArrayList<MongoDBConfigBean>(100);
	/**
	 * Keyed by db_name; a later entry with the same db_name replaces an earlier one here and in
	 * mongoDBPool.
	 */
	private static Map<String, MongoDBConfigBean> configMap = new HashMap<String, MongoDBConfigBean>(100);
	/**
	 * Filled only during class initialization, which finishes before any getter can run.
	 */
	private static Map<String, MongoClient> mongoDBPool = new ConcurrentHashMap<>(100);

	static {
		init();
	}

	private static void init() {
		initConfigList();
		initMongoDBPool();
	}

	private static void initConfigList() {
		// A missing resource, malformed XML or a bad numeric field lands in the catch below:
		// loading stops there, and entries already added are still turned into clients.
		try (InputStreamReader in = new InputStreamReader(MongoDBPool.class.getResourceAsStream(CONFIG_PATH))) {
			SAXReader reader = new SAXReader();
			Document document = reader.read(in);

			Element root = document.getRootElement();
			Iterator<Element> iter = root.elementIterator("mongodb");
			MongoDBConfigBean bean;
			Element config;
			Iterator<Element> serverAddressIter;
			Element serverAddressConfig;
			while (iter.hasNext()) {
				bean = new MongoDBConfigBean();
				config = iter.next();

				// Every child read with Integer.parseInt must be present, since a missing element
				// gives null and parseInt throws.
				bean.setDbName(config.elementText("db_name"));
				List<MongoDBConfigBean.ServerAddressConfigBean> serverAddressList = new ArrayList<MongoDBConfigBean.ServerAddressConfigBean>();
				serverAddressIter = config.element("server_addresses").elementIterator("server_address");
				while (serverAddressIter.hasNext()) {
					serverAddressConfig = serverAddressIter.next();
					MongoDBConfigBean.ServerAddressConfigBean serverAddress = bean.new ServerAddressConfigBean();
					serverAddress.setInetAddress(serverAddressConfig.elementText("inet_address"));
					serverAddress.setPort(Integer.parseInt(serverAddressConfig.elementText("port")));
					serverAddressList.add(serverAddress);
				}
				bean.setServerAddressList(serverAddressList);
				bean.setUserName(config.elementText("user_name"));
				bean.setPassword(config.elementText("password"));

				bean.setConnectionsPerHost(Integer.parseInt(config.elementText("connections_per_host")));
				bean.setConnectTimeout(Integer.parseInt(config.elementText("connect_timeout")));
				bean.setMaxWaitTime(Integer.parseInt(config.elementText("max_wait_time")));
				bean.setSocketTimeout(Integer.parseInt(config.elementText("socket_timeout")));
				bean.setThreadsAllowedToBlockForConnectionMultiplier(
						Integer.parseInt(config.elementText("threads_allowed_to_block_for_connection_multiplier")));

				Element writeConcernElement = config.element("write_concern");
				// write_concern is optional; when it is absent, the bean's write-concern config
				// stays null and initMongoDBPool falls back to JOURNALED.
				if (null != writeConcernElement) {
					MongoDBConfigBean.WriteConcernConfigBean writeConcernConfigBean = bean.new WriteConcernConfigBean();
					writeConcernConfigBean.setW(Integer.parseInt(writeConcernElement.elementText("w")));
					writeConcernConfigBean
							.setWTimeout(Integer.parseInt(writeConcernElement.elementText("w_timeout")));
					// Boolean.parseBoolean treats anything other than "true" (ignoring case),
					// including a missing journal element, as false.
					writeConcernConfigBean.setJournal(Boolean.parseBoolean(writeConcernElement.elementText("journal")));
					bean.setWriteConcernConfig(writeConcernConfigBean);
				}

				// The bean is stored only after all its fields have parsed, so a failing entry is
				// never half-added.
				configList.add(bean);
				configMap.put(bean.getDbName(), bean);
			}
		} catch (Exception e) {
			log.error("[MongoDB配置]加载MongoDB配置文件异常：", e);
		}
	}

	/**
	 * Exceptions here are not caught, so they propagate out of the static initializer.
	 */
	private static void initMongoDBPool() {
		for (MongoDBConfigBean config : configList) {
			List<ServerAddress> serverAddressList = new ArrayList<ServerAddress>();
			for (MongoDBConfigBean.ServerAddressConfigBean serverAddressConfig : config.getServerAddressList()) {
				ServerAddress serverAddress = new ServerAddress(serverAddressConfig.getInetAddress(),
						serverAddressConfig.getPort());
				serverAddressList.add(serverAddress);
			}

			// Credentials are checked against db_name as the authentication database. An entry
			// without user_name or password, for a server without authentication, sends none.
			List<MongoCredential> mongoCredentialList = new ArrayList<MongoCredential>();
			if (null != config.getUserName() && null != config.getPassword()) {
				@SuppressWarnings("deprecation")
				MongoCredential mongoCredential = MongoCredential.createScramSha1Credential(config.getUserName(),
						config.getDbName(), config.getPassword().toCharArray());
				mongoCredentialList.add(mongoCredential);
			}

			MongoClientOptions.Builder builder = new MongoClientOptions.Builder();
			builder.connectionsPerHost(config.getConnectionsPerHost());
			builder.connectTimeout(config.getConnectTimeout());
			builder.maxWaitTime(config.getMaxWaitTime());
			builder.socketTimeout(config.getSocketTimeout());
			builder.threadsAllowedToBlockForConnectionMultiplier(
					config.getThreadsAllowedToBlockForConnectionMultiplier());

			if (null != config.getWriteConcernConfig()) {
				MongoDBConfigBean.WriteConcernConfigBean writeConcernConfigBean = config.getWriteConcernConfig();
				// withW replaces the majority setting with the numeric count, e.g. w=2,
				// w_timeout=5000, journal=true gives a concern of two acknowledgements, a 5000 ms
				// timeout and journaling.
				builder.writeConcern(WriteConcern.MAJORITY.withW(writeConcernConfigBean.getW())
						.withWTimeout(writeConcernConfigBean.getWTimeout(), TimeUnit.MILLISECONDS)
						.withJournal(writeConcernConfigBean.getJournal()));
			} else {
				builder.writeConcern(WriteConcern.JOURNALED);
			}

			// All servers of one entry share a single client whose options apply per host.
			MongoClient mongoClient = new MongoClient(serverAddressList, mongoCredentialList, builder.build());
			mongoDBPool.put(config.getDbName(), mongoClient);
		}
	}

	/**
	 * Returns null for a db_name that was not configured or failed to load.
	 */
	public static MongoClient getMongoClient(String dbName) {
		return mongoDBPool.get(dbName);
	}

	/**
	 * Gives the parsed settings, including user name and password, for the same key as
	 * getMongoClient.
	 */
	public static MongoDBConfigBean getMongoDBConfig(String dbName) {
		return configMap.get(dbName);
	}

}
