package com.normetix.framework.index.solr;

import com.normetix.framework.page.PageBean;
import com.normetix.framework.page.PageResultBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.beans.DocumentObjectBinder;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.impl.LBHttpSolrClient;
import org.apache.solr.client.solrj.impl.XMLResponseParser;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless singleton. Every operation builds a new client from the named config and closes it in
 * finally. Failures are logged, not thrown: writes return -1, list reads return an empty list,
 * page reads an unfilled page, and getRecordById returns null.
 */
public class Solr {
    private static Logger log = LoggerFactory.getLogger(Solr.class);
    private static Solr instance = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static Solr getInstance() {
	if (instance == null) {
	    synchronized (Solr.class) {
		if (instance == null) {
		    instance = new Solr();
		}
	    }
	}
	return instance;
    }

    private Solr() {

    }

    /**
     * SolrClient初始化(有配置文件)
     * 
     * @param solrName Solr配置文件中的配置名
     * @return SolrClient
     * @throws Exception
     */
    public SolrClient getSolrClient(String solrName) throws Exception {
	return getSolrClient(getSolrConfig(solrName));
    }

    /**
     * SolrClient初始化(根据配置对象)
     * 
     * @param config Solr配置
     * @return SolrClient
     * @throws Exception
     */
    public SolrClient getSolrClient(SolrConfigBean config) throws Exception {
	SolrClient client = null;
	// 通过solr模式判断创建solr客户端
	// Mode is matched ignoring case. HTTP mode sets timeouts and connection limits on the client
	// itself. LBHTTP mode sets timeouts through RequestConfig and takes limits from the manager
	// SolrPool holds for this solr name, so all clients for one name share that pool.
	if (config.getSolrClientMode().equalsIgnoreCase(SolrConfig.CLIENT_MODE_HTTP)) {
	    // Only the first URL is used in HTTP mode. An empty list throws IndexOutOfBoundsException.
	    HttpSolrClient httpSolrClient = new HttpSolrClient(config.getServerUrlList().get(0));
	    httpSolrClient.setConnectionTimeout(config.getConnectionTimeout());
	    httpSolrClient.setSoTimeout(config.getSocketTimeout());
	    httpSolrClient.setMaxTotalConnections(config.getMaxTotalConnections());
	    httpSolrClient.setDefaultMaxConnectionsPerHost(config.getDefaultMaxConnectionsPerHost());
	    httpSolrClient.setFollowRedirects(config.getFollowRedirects());
	    httpSolrClient.setAllowCompression(config.getAllowCompression());
	    httpSolrClient.setParser(new XMLResponseParser());
	    httpSolrClient.setRequestWriter(new BinaryRequestWriter());
	    client = httpSolrClient;
	} else if (config.getSolrClientMode().equalsIgnoreCase(SolrConfig.CLIENT_MODE_LBHTTP)) {
	    // 创建请求配置
	    RequestConfig requestConfig = RequestConfig.custom()//
		    .setSocketTimeout(config.getSocketTimeout())//
		    .setConnectTimeout(config.getConnectionTimeout())//
		    .build();

	    // 创建HttpClient
	    HttpClient httpClient = HttpClients.custom()//
		    .setDefaultRequestConfig(requestConfig)//
		    .setConnectionManager(SolrPool.getHttpClientConnectionManager(config.getSolrName()))//
		    .build();

	    // 指定HttpClient
	    LBHttpSolrClient lbHttpSolrClient = new LBHttpSolrClient(httpClient, config.getServerUrlList().toArray(new String[0]));

	    lbHttpSolrClient.setParser(new XMLResponseParser());
	    lbHttpSolrClient.setRequestWriter(new BinaryRequestWriter());
	    client = lbHttpSolrClient;
	}

	// Null when the mode matches neither constant. Callers then fail with NullPointerException
	// inside their try and report failure.
	return client;
    }

    /**
     * Null for an unknown name, which makes getSolrClient throw on getSolrClientMode.
     */
    private SolrConfigBean getSolrConfig(String solrName) {
	return SolrPool.getSolrConfig(solrName);
    }

    /**
     * 新增记录
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param bean       索引结构类
     * @return -1:失败 1:成功
     */
    public int add(String solrName, String collection, SolrDocumentBean bean) {
	// Stays -1 on any exception or on a non-zero response status.
	int result = -1;
	SolrClient client = null;
	try {
	    // 获取配置
	    SolrConfigBean config = getSolrConfig(solrName);

	    // 设置Solr server
	    client = getSolrClient(solrName);

	    // No explicit commit here. Solr commits on its own within commitWithin milliseconds, so
	    // the record may not be searchable right away.
	    UpdateResponse response = client.addBean(collection, bean, config.getCommitWithin());

	    // Solr reports success as status 0.
	    if (response.getStatus() == 0) {
		result = 1;
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    // A failure while closing is ignored, so it cannot change the result already decided.
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return result;
    }

    /**
     * 新增记录(批量)
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param list       索引结构类列表
     * @return -1:失败 1:成功
     */
    public int add(String solrName, String collection, List<SolrDocumentBean> list) {
	int result = -1;
	SolrClient client = null;
	try {
	    // 获取配置
	    SolrConfigBean config = getSolrConfig(solrName);

	    // 设置Solr server
	    client = getSolrClient(config);

	    // The whole list goes in one request, so success or failure covers every bean together.
	    UpdateResponse response = client.addBeans(collection, list, config.getCommitWithin());

	    if (response.getStatus() == 0) {
		result = 1;
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return result;
    }

    /**
     * 删除记录(根据id)
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param id         主键
     * @return -1:失败 1:成功
     */
    public int deleteById(String solrName, String collection, String id) {
	int result = -1;
	SolrClient client = null;
	try {
	    // 获取配置
	    SolrConfigBean config = getSolrConfig(solrName);

	    // 设置Solr server
	    client = getSolrClient(config);

	    UpdateResponse response = client.deleteById(collection, id, config.getCommitWithin());

	    if (response.getStatus() == 0) {
		// Runs only if the delete succeeded. The commit response replaces the delete response, so
		// the result reflects the commit. Unlike the other writes, the delete is visible once this
		// returns.
		// 用于强制索引进行 Lucene 级别的提交（其实就是数据持久化到磁盘），以便以后对该索引的所有修改投入生产。
		response = client.commit(collection);
	    }

	    if (response.getStatus() == 0) {
		result = 1;
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return result;
    }

    /**
     * 删除记录(根据查询条件)
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param query      查询条件
     * @return -1:失败 1:成功
     */
    public int deleteByQuery(String solrName, String collection, String query) {
	int result = -1;
	SolrClient client = null;
	try {
	    // 获取配置
	    SolrConfigBean config = getSolrConfig(solrName);

	    // 设置Solr server
	    client = getSolrClient(config);

	    // Relies on commitWithin alone, with no explicit commit.
	    UpdateResponse response = client.deleteByQuery(collection, query, config.getCommitWithin());

	    if (response.getStatus() == 0) {
		result = 1;
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return result;
    }

    /**
     * 获取查询结果记录列表
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param query      查询条件
     * @param clazz      映射索引结构类
     * @return 索引结构类列表
     */
    public <E> List<E> getRecordListResult(String solrName, String collection, SolrQuery query, Class<E> clazz) {
	SolrClient client = null;
	// Starting with an empty list means failure or a non-zero status returns empty, never null.
	List<E> list = new ArrayList<E>();
	try {
	    client = getSolrClient(solrName);

	    QueryResponse response = client.query(collection, query);

	    if (response.getStatus() == 0) {
		// Fields are mapped onto clazz by SolrJ's @Field annotations.
		list = response.getBeans(clazz);
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return list;
    }

    /**
     * 获取查询结果记录列表
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param query      查询条件
     * @param pageBean   分页
     * @param clazz      映射索引结构类
     * @return 索引结构类列表
     */
    public <E> List<E> getRecordListResult(String solrName, String collection, SolrQuery query, PageBean pageBean,
	    Class<E> clazz) {
	SolrClient client = null;
	List<E> list = new ArrayList<E>();
	try {
	    // 设置分页
	    query.setStart(pageBean.getStartRecordNumber());
	    // Overwrites start and rows on the caller's query object, and they stay set after return.
	    // With start 20 and size 10, matches at offsets 20 to 29 come back.
	    query.setRows(pageBean.getPageSize());

	    // 执行查询
	    client = getSolrClient(solrName);
	    QueryResponse response = client.query(collection, query);

	    if (response.getStatus() == 0) {
		list = response.getBeans(clazz);
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return list;
    }

    /**
     * 获取查询结果分页列表
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param query      查询条件
     * @param pageBean   分页
     * @param clazz      映射索引结构类
     * @return 结果分页结构类(内部为索引结构类列表)
     */
    public <E> PageResultBean<E> getPageListResult(String solrName, String collection, SolrQuery query,
	    PageBean pageBean, Class<E> clazz) {
	SolrClient client = null;
	// Returned unfilled if the query fails or the status is non-zero.
	PageResultBean<E> result = new PageResultBean<E>();
	try {
	    // 设置分页
	    // This sets start and rows on the caller's query object, so the query keeps this
	    // page's window afterwards.
	    query.setStart(pageBean.getStartRecordNumber());
	    query.setRows(pageBean.getPageSize());

	    // 执行查询
	    client = getSolrClient(solrName);

	    QueryResponse response = client.query(collection, query);

	    if (response.getStatus() == 0) {
		List<E> list = response.getBeans(clazz);
		// numFound counts every match, not just this page. intValue narrows it, so counts above
		// 2147483647 wrap.
		Long totalRecordNumber = response.getResults().getNumFound();

		result.setRecordList(list);
		result.setTotalRecordNumber(totalRecordNumber.intValue());
	    }
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	return result;
    }

    /**
     * 根据Id取一条记录
     * 
     * @param solrName   solr配置名
     * @param collection solr集合名
     * @param id         主键
     * @param clazz      映射索引结构类
     * @return 索引结构类
     */
    public <E> E getRecordById(String solrName, String collection, String id, Class<E> clazz) {
	SolrClient client = null;
	E bean = null;
	try {
	    client = getSolrClient(solrName);

	    SolrDocument document = client.getById(collection, id);

	    // A new binder per call maps the document by clazz's @Field annotations.
	    DocumentObjectBinder binder = new DocumentObjectBinder();

	    bean = binder.getBean(clazz, document);
	} catch (Exception e) {
	    log.error("", e);
	}finally {
	    try {
		if (client != null) {
		    client.close();
		}
	    } catch (IOException e) {
	    }
	}

	// Null if any step throws.
	return bean;
    }
}
