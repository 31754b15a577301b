/*
 * Loads each solr entry from a classpath XML file once, during class initialisation, and keeps
 * them in a list and a name-keyed map. It then builds one pooling HTTP connection manager per
 * loaded config, sized from that config, so all LBHTTP clients for one name share one pool. The
 * static initialiser runs both steps in that order, because the pools are built from the list.
 * Lookups by a name not in the file return null.
 */
package com.normetix.framework.index.solr;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrPool {
    private static Logger log = LoggerFactory.getLogger(SolrPool.class);

    // solr配置文件路径(classpath下的地址)
    private static String CONFIG_PATH = "/config/solr.xml";

    // 配置列表
    private static List<SolrConfigBean> configList = new ArrayList<SolrConfigBean>(100);

    /**
     * Written only in initConfigList during class initialisation; afterwards getSolrConfig only
     * reads it.
     */
    private static Map<String, SolrConfigBean> configMap = new HashMap<String, SolrConfigBean>(100);

    // HttpClientConnectionManager 连接池
    private static Map<String, HttpClientConnectionManager> httpClientConnectionManagerPool = new ConcurrentHashMap<String, HttpClientConnectionManager>(
	    100);

    static {
	init();
    }

    private static void init() {
	initConfigList();

	initHttpClientConnectionManagerPool();
    }

    /**
     * 加载配置文件
     */

    private static void initConfigList() {
	// Any exception here, such as a missing file or a bad number, is only logged. Entries added
	// before it stay, later ones are skipped, and lookups for those names return null.
	try (InputStreamReader in = new InputStreamReader(SolrPool.class.getResourceAsStream(CONFIG_PATH))) {
	    SAXReader reader = new SAXReader();
	    // 禁止解析外部实体
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    Document document = reader.read(in);
	    Element root = document.getRootElement();
	    Iterator<Element> iter = root.elementIterator("solr");

	    while (iter.hasNext()) {
		SolrConfigBean bean = new SolrConfigBean();
		Element config = iter.next();
		bean.setSolrName(config.elementText("solr_name"));
		bean.setSolrClientMode(config.elementText("solr_client_mode"));

		// 取多个server url
		List<String> serverUrlList = new ArrayList<String>();
		// A solr entry without a server_urls element makes element() return null, so this line
		// throws and ends the whole load.
		Iterator<Element> serverUrlIter = config.element("server_urls").elementIterator("server_url");
		while (serverUrlIter.hasNext()) {
		    Element serverUrlElement = serverUrlIter.next();
		    String serverUrl = serverUrlElement.getText();
		    serverUrlList.add(serverUrl);
		}
		bean.setServerUrlList(serverUrlList);

		// parseInt throws on missing or non-numeric text, stopping the load. parseBoolean below
		// yields false for anything but true, ignoring case.
		bean.setConnectionTimeout(Integer.parseInt(config.elementText("connection_timeout")));
		bean.setSocketTimeout(Integer.parseInt(config.elementText("socket_timeout")));
		bean.setDefaultMaxConnectionsPerHost(Integer.parseInt(config.elementText("default_max_connections_per_host")));
		bean.setMaxTotalConnections(Integer.parseInt(config.elementText("max_total_connections")));
		bean.setFollowRedirects(Boolean.parseBoolean(config.elementText("follow_redirects")));
		bean.setAllowCompression(Boolean.parseBoolean(config.elementText("allow_compression")));
		bean.setCommitWithin(Integer.parseInt(config.elementText("commit_within")));

		configList.add(bean);
		// If a name appears twice, the map keeps the later bean while the list keeps both. A pool
		// is built for each, and the later one wins in the pool map.
		configMap.put(bean.getSolrName(), bean);
	    }
	} catch (Exception e) {
	    log.error("[Solr配置]加载Solr配置文件异常：", e);
	}
    }

    /**
     * Must run after initConfigList, since it reads only the list that method filled.
     */
    private static void initHttpClientConnectionManagerPool() {
	for (SolrConfigBean config : configList) {
	    PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
	    // With default_max_connections_per_host 20 and max_total_connections 50, each server URL
	    // may use up to 20 connections, but all servers together share 50.
	    cm.setDefaultMaxPerRoute(config.getDefaultMaxConnectionsPerHost());
	    cm.setMaxTotal(config.getMaxTotalConnections());

	    httpClientConnectionManagerPool.put(config.getSolrName(), cm);
	}
    }

    /**
     * 取某个solr配置对应的连接管理器
     * 
     * @param solrName
     * @return
     */
    public static HttpClientConnectionManager getHttpClientConnectionManager(String solrName) {
	// Returns the same manager on every call for a name, so every client built for that name draws
	// on one pool.
	return httpClientConnectionManagerPool.get(solrName);
    }

    /**
     * 取某个solr配置的详细信息
     * 
     * @param solrName
     * @return
     */
    public static SolrConfigBean getSolrConfig(String solrName) {
	// Null for a name missing from the file; Solr then fails when it reads the mode, and that
	// caller logs the error.
	return configMap.get(solrName);
    }
}
