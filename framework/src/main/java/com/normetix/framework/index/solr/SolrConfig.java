/*
 * Mode names matched, ignoring case, against each configuration's client mode.
 */
package com.normetix.framework.index.solr;

public class SolrConfig {
    // Solr客户端模式
    public static final String CLIENT_MODE_HTTP = "http";
    public static final String CLIENT_MODE_LBHTTP = "lbhttp";
}
