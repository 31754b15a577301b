/*
 * Holds the id field that Solr's add and read methods map through @Field, so every indexed
 * subclass carries an id.
 */
package com.normetix.framework.index.solr;

import org.apache.solr.client.solrj.beans.Field;

/**
 * 索引结构类的基类。子类用SolrJ的@Field标注其字段，主键id在此统一声明。
 */
public abstract class SolrDocumentBean {

    @Field
    private String id;

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }
}
