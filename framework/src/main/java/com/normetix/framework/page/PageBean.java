/*
 * Immutable offset-and-size pair: Solr passes start to setStart and pageSize to setRows, so (20,
 * 10) selects matches 20 to 29.
 */
package com.normetix.framework.page;

/**
 * 分页参数：起始记录号(从0开始)与每页记录数
 */
public class PageBean {

    private int startRecordNumber;

    private int pageSize;

    public PageBean(int startRecordNumber, int pageSize) {
	this.startRecordNumber = startRecordNumber;
	this.pageSize = pageSize;
    }

    public int getStartRecordNumber() {
	return startRecordNumber;
    }

    public int getPageSize() {
	return pageSize;
    }
}
