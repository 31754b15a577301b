/*
 * Solr.getPageListResult fills this only when the query succeeds; otherwise recordList stays null
 * and totalRecordNumber stays 0.
 */
package com.normetix.framework.page;

import java.util.List;

/**
 * 分页结果：本页记录列表与符合条件的总记录数
 */
public class PageResultBean<E> {

    private List<E> recordList;

    /**
     * Narrowed from Solr's long numFound, so a count above 2147483647 does not fit.
     */
    private int totalRecordNumber;

    public List<E> getRecordList() {
	return recordList;
    }

    public void setRecordList(List<E> recordList) {
	this.recordList = recordList;
    }

    public int getTotalRecordNumber() {
	return totalRecordNumber;
    }

    public void setTotalRecordNumber(int totalRecordNumber) {
	this.totalRecordNumber = totalRecordNumber;
    }
}
