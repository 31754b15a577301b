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

public class Solr {
    private static Logger log = LoggerFactory.getLogger(Solr.class);

    private static Solr instance = null;

    /**
     * The second null check under the class lock stops two racing threads from each creating an
     * instance.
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
     * Each call builds a new client from the pooled config. Every method below closes it in its
     * finally block.
     */
    public SolrClient getSolrClient(String solrName) throws Exception {
        return getSolrClient(this.getSolrConfig(solrName));
    }

    /**
     * Only the modes "http" and "lbhttp" are matched, ignoring case. Any other mode returns null,
     * so callers fail inside their try block and return their failure value.
     */
    public SolrClient getSolrClient(SolrConfigBean config) throws Exception {
        Object solrClient = null;
        // 通过solr模式判断创建solr客户端
        if (config.getSolrClientMode().equalsIgnoreCase("http")) {
            // In "http" mode only the first server URL is used. An empty list throws
            // IndexOutOfBoundsException here.
            solrClient = new HttpSolrClient(config.getServerUrlList().get(0));
            ((HttpSolrClient) solrClient).setConnectionTimeout(config.getConnectionTimeout());
            ((HttpSolrClient) solrClient).setSoTimeout(config.getSocketTimeout());
            ((HttpSolrClient) solrClient).setMaxTotalConnections(config.getMaxTotalConnections());
            ((HttpSolrClient) solrClient).setDefaultMaxConnectionsPerHost(config.getDefaultMaxConnectionsPerHost());
            ((HttpSolrClient) solrClient).setFollowRedirects(config.getFollowRedirects());
            ((HttpSolrClient) solrClient).setAllowCompression(config.getAllowCompression());
            ((HttpSolrClient) solrClient).setParser(new XMLResponseParser());
            ((HttpSolrClient) solrClient).setRequestWriter(new BinaryRequestWriter());
        } else if (config.getSolrClientMode().equalsIgnoreCase("lbhttp")) {
            // The HttpClient is built here, so the timeouts go into its RequestConfig and not onto
            // the Solr client.
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(config.getSocketTimeout()).setConnectTimeout(config.getConnectionTimeout()).build();
            HttpClient httpClient = HttpClients.custom()
                    .setDefaultRequestConfig(requestConfig)
                    .setConnectionManager(SolrPool.getHttpClientConnectionManager(config.getSolrName()))
                    .build();
            // The load-balanced client gets every configured URL.
            solrClient = new LBHttpSolrClient(httpClient, config.getServerUrlList().toArray(new String[0]));
            ((LBHttpSolrClient) solrClient).setParser(new XMLResponseParser());
            ((LBHttpSolrClient) solrClient).setRequestWriter(new BinaryRequestWriter());
        }
        return (SolrClient) solrClient;
    }

    private SolrConfigBean getSolrConfig(String solrName) {
        return SolrPool.getSolrConfig(solrName);
    }

    public int add(String solrName, String collection, SolrDocumentBean bean) {
        int result = -1;
        SolrClient client = null;
        try {
            // 获取配置
            SolrConfigBean config = this.getSolrConfig(solrName);

            client = this.getSolrClient(solrName);

            // commitWithin lets the server commit on its own within that window, so this method
            // does not commit.
            UpdateResponse res = client.addBean(collection, bean, config.getCommitWithin());
            if (res.getStatus() == 0) {
                result = 1;
            }
        } catch (Exception e) {
            // Exceptions are only logged. A return of -1 covers config, connection and server
            // failures alike.
            log.error("", e);
        } finally {
            // A failure while closing is ignored, so it never changes a result that is already
            // decided.
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

    public int add(String solrName, String collection, List<SolrDocumentBean> list) {
        int result = -1;
        SolrClient client = null;
        try {
            // 获取配置
            SolrConfigBean config = this.getSolrConfig(solrName);

            client = this.getSolrClient(config);
            UpdateResponse res = client.addBeans(collection, list, config.getCommitWithin());
            if (res.getStatus() == 0) {
                result = 1;
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

    public int deleteById(String solrName, String collection, String id) {
        int result = -1;
        SolrClient client = null;
        try {
            // 获取配置
            SolrConfigBean config = this.getSolrConfig(solrName);

            client = this.getSolrClient(config);

            // The explicit commit replaces the delete response. A result of 1 therefore means both
            // the delete and the commit reported status 0.
            UpdateResponse res = client.deleteById(collection, id, config.getCommitWithin());
            if (res.getStatus() == 0) {
                // 用于强制索引进行 Lucene 级别的提交（其实就是数据持久化到磁盘），以便以后对该索引的所有修改投入生产。
                res = client.commit();
            }
            if (res.getStatus() == 0) {
                result = 1;
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

    public int deleteByQuery(String solrName, String collection, String query) {
        int result = -1;
        SolrClient client = null;
        try {
            // 获取配置
            SolrConfigBean config = this.getSolrConfig(solrName);

            client = this.getSolrClient(config);

            UpdateResponse res = client.deleteByQuery(collection, query, config.getCommitWithin());
            if (res.getStatus() == 0) {
                result = 1;
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

    public <E> List<E> getRecordListResult(String solrName, String collection, SolrQuery query, Class<E> clazz) {
        // Starts as an empty list, so a failure or a non-zero status returns an empty list, never
        // null.
        List<E> list = new ArrayList<>();
        SolrClient client = null;
        try {
            client = this.getSolrClient(solrName);
            QueryResponse res = client.query(collection, query);
            if (res.getStatus() == 0) {
                list = res.getBeans(clazz);
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
            }
        }
        return list;
    }

    public <E> PageResultBean<E> getPageListResult(String solrName, String collection, SolrQuery query, PageBean pageBean, Class<E> clazz) {
        // On failure or a non-zero status, an empty PageResultBean is returned with its fields
        // left unset.
        PageResultBean<E> result = new PageResultBean<>();
        SolrClient client = null;
        try {
            // This sets start and rows on the caller's query object, so the query keeps this
            // page's window afterwards.
            query.setStart(pageBean.getStartRecordNumber());
            query.setRows(pageBean.getPageSize());
            client = this.getSolrClient(solrName);
            QueryResponse res = client.query(collection, query);
            if (res.getStatus() == 0) {
                List<E> list = res.getBeans(clazz);
                Long totalRecordNumber = res.getResults().getNumFound();
                result.setRecordList(list);
                // numFound is a long and is narrowed here. A count above 2147483647 does not fit
                // and wraps to a wrong value.
                result.setTotalRecordNumber(totalRecordNumber.intValue());
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    public <E> E getRecordById(String solrName, String collection, String id, Class<E> clazz) {
        // Stays null if any step throws.
        E bean = null;
        SolrClient client = null;
        try {
            client = this.getSolrClient(solrName);
            SolrDocument doc = client.getById(collection, id);
            DocumentObjectBinder binder = new DocumentObjectBinder();
            bean = binder.getBean(clazz, doc);
        } catch (Exception e) {
            log.error("", e);
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
            }
        }
        return bean;
    }

}
