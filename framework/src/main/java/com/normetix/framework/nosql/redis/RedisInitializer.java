/*
 * Loads named Redis settings from /config/redis.xml on the classpath when the class is first
 * initialized, keeping them both as a list in file order and in a map by name. initPool must then
 * be called to turn each setting into a Jedis pool and store it by name. A "cluster" mode gives a
 * ShardedJedisPool over all servers, and any other mode gives a JedisPool on the first server.
 * Until initPool runs, getRedisPool returns null. destoryPool closes the pools named in the list.
 * All state is static, so every instance shares the same settings and pools.
 */
package com.normetix.framework.nosql.redis;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.normetix.framework.nosql.redis.RedisConfigBean.RedisServerConfigBean;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.util.Pool;

public class RedisInitializer {

	private static Logger log = LoggerFactory.getLogger(RedisInitializer.class);
	
	private static String CONFIG_PATH = "/config/redis.xml";
	/**
	 * Keeps every parsed entry in file order, including entries with repeated names, and drives
	 * both initPool and destoryPool.
	 */
	private static List<RedisConfigBean> configList = new ArrayList<RedisConfigBean>(100);
	private static Map<String, RedisConfigBean> configMap = new HashMap<String, RedisConfigBean>(100);
	/**
	 * Filled by initPool and read through getRedisPool; being a ConcurrentHashMap, it throws on a
	 * null key such as an entry without redis_name.
	 */
	private static Map<String, Pool<?>> redisPool = new ConcurrentHashMap<String, Pool<?>>(100);

	static {
		init();
	}
	
	private static void init(){
		initConfigList();
	}
	
	private static void initConfigList() {
		// If the resource is missing, getResourceAsStream yields null and the reader constructor
		// throws, which the catch below logs, leaving no settings loaded.
		try (InputStreamReader in = new InputStreamReader(RedisInitializer.class.getResourceAsStream(CONFIG_PATH))) {
			SAXReader reader = new SAXReader();// 创建一个读取器
			// 不加载外部实体与外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(in);// 创建文档对象
			Element root = document.getRootElement();

			for(Iterator<Element> iter = root.elementIterator("redis"); iter.hasNext();) {
				RedisConfigBean bean = new RedisConfigBean();
				Element config = iter.next();
				bean.setRedisName(config.elementText("redis_name"));
				bean.setRedisMode(config.elementText("redis_mode"));
				List<RedisServerConfigBean> serverConfigList = new ArrayList<RedisServerConfigBean>();
				// A missing servers element makes element() return null and throws here, which
				// ends parsing but keeps entries already added.
				for(Iterator<Element> serverIter = config.element("servers").elementIterator("server");serverIter.hasNext();) {
					Element serverElement = serverIter.next();
					RedisServerConfigBean serverBean = bean.new RedisServerConfigBean();
					serverBean.setHost(serverElement.attributeValue("host"));
					// Integer.parseInt throws on a missing or non-numeric attribute, ending the
					// whole loop rather than skipping one server.
					serverBean.setPort(Integer.parseInt(serverElement.attributeValue("port")));
					serverBean.setTimeout(Integer.parseInt(serverElement.attributeValue("timeout")));
					serverBean.setPassword(serverElement.attributeValue("password"));
					serverConfigList.add(serverBean);
				}
				bean.setServerConfigList(serverConfigList);
				bean.setMaxTotal(Integer.parseInt(config.elementText("max_total")));
				bean.setMaxIdle(Integer.parseInt(config.elementText("max_idle")));
				bean.setMaxWait(Integer.parseInt(config.elementText("max_wait")));
				// Boolean.parseBoolean gives false for a missing element or any text other than a
				// case-insensitive "true".
				bean.setTestOnBorrow(Boolean.parseBoolean(config.elementText("test_on_borrow")));
				bean.setTestOnReturn(Boolean.parseBoolean(config.elementText("test_on_return")));
				configList.add(bean);
				// For a repeated name, the later entry replaces the earlier one in the map, while
				// the list keeps both.
				configMap.put(bean.getRedisName(), bean);
			}
		} catch (Exception e) {
			// Entries parsed before the failure stay in configList and configMap.
			log.error("[Redis配置]加载Redis配置文件异常：",e);
		}
	}

	public static RedisConfigBean getRedisConfig(String redisName){
		return configMap.get(redisName);
	}

	/**
	 * Builds one pool per list entry, copying the entry's limits into a fresh JedisPoolConfig, and
	 * stores it under the entry's name, so a later entry with the same name wins.
	 */
	public void initPool() {
		for(RedisConfigBean bean : configList) {
			JedisPoolConfig poolConfig = new JedisPoolConfig();
			poolConfig.setMaxTotal(bean.getMaxTotal());
			poolConfig.setMaxIdle(bean.getMaxIdle());
			poolConfig.setMaxWaitMillis(bean.getMaxWait());
			poolConfig.setTestOnBorrow(bean.getTestOnBorrow());
			poolConfig.setTestOnReturn(bean.getTestOnReturn());
			
			Pool<?> pool = null;
			// The match ignores case: "Cluster" or "CLUSTER" builds shards, and "standalone" or
			// any other value uses a single server.
			if(bean.getRedisMode().equalsIgnoreCase(RedisConfig.REDIS_MODE_CLUSTER)) {
				List<JedisShardInfo> shardList = new ArrayList<JedisShardInfo>();
				for(RedisServerConfigBean serverBean : bean.getServerConfigList()) {
					// Only host, port and password reach each shard, so the configured timeout is
					// not applied in this mode.
					JedisShardInfo shardInfo = new JedisShardInfo(serverBean.getHost(), serverBean.getPort());
					shardInfo.setPassword(serverBean.getPassword());
					shardList.add(shardInfo);
				}
				pool = new ShardedJedisPool(poolConfig, shardList);
			}else {
				// Only the first listed server is used, and an empty server list makes get(0)
				// throw.
				RedisServerConfigBean serverBean = bean.getServerConfigList().get(0);
				pool = new JedisPool(poolConfig, serverBean.getHost(), serverBean.getPort(), serverBean.getTimeout(), serverBean.getPassword());
			}
			redisPool.put(bean.getRedisName(), pool);
		}
	}

	/**
	 * Each close runs in its own try, so a failure on one entry, including a null pool for a name
	 * never built, is logged and the remaining pools still close.
	 */
	public void destoryPool() {
		for(RedisConfigBean bean : configList) {
			try {
				Pool<?> pool = redisPool.get(bean.getRedisName());
				pool.close();
			}catch(Exception e) {
				log.error("关闭Redis池异常：", e);
			}
		}
	}
	
	/**
	 * Returns null for an unknown name or before initPool has run.
	 */
	public static Pool<?> getRedisPool(String redisName){
		return redisPool.get(redisName);
	}



}
