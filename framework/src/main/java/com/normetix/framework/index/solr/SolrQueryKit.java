/*
 * Builds Solr query text: range clauses with optional open ends, filter lists joined with AND, and
 * sort orders parsed from a comma-separated string.
 */
package com.normetix.framework.index.solr;

import com.normetix.framework.util.DateKit;
import com.normetix.framework.util.StringKit;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;

public class SolrQueryKit {

    public static final String DEFAULT_QUERY_STMT = "*:*";
    /**
     * [ and ] include the bound, { and } exclude it. A literal { is quoted as '{' for MessageFormat.
     */
    public static final String INTERVAL_LCRC = "[{0} TO {1}]";
    public static final String INTERVAL_LORC = "'{'{0} TO {1}]";
    public static final String INTERVAL_LCRO = "[{0} TO {1}}";
    public static final String INTERVAL_LORO = "'{'{0} TO {1}}";

    /**
     * A bound that StringKit.isValid rejects becomes the open bound *. For example, start 10 with
     * a rejected end and INTERVAL_LCRC gives [10 TO *].
     */
    public static <E> String getRangeQueryStmt(E start, E end, String interval) {
	String startStmt = StringKit.validStr(start);
	String endStmt = StringKit.validStr(end);
	startStmt = StringKit.isValid(startStmt) ? startStmt : "*";
	endStmt = StringKit.isValid(endStmt) ? endStmt : "*";
	return MessageFormat.format(interval, startStmt, endStmt);
    }

    /**
     * Valid bounds are parsed with the default date-time pattern and replaced by epoch
     * milliseconds, so the range compares against millisecond numbers.
     */
    public static <E> String getDateRangeQueryStmt(String start, String end, String interval) {
	String startStmt = StringKit.validStr(start);
	String endStmt = StringKit.validStr(end);
	startStmt = StringKit.isValid(startStmt)
		? String.valueOf(DateKit.str2Timestamp(startStmt, DateKit.DEFAULT_DATE_TIME_PATTERN).getTime()) : "*";
	endStmt = StringKit.isValid(endStmt)
		? String.valueOf(DateKit.str2Timestamp(endStmt, DateKit.DEFAULT_DATE_TIME_PATTERN).getTime()) : "*";
	return MessageFormat.format(interval, startStmt, endStmt);
    }

    /**
     * An empty list gives *:*, which matches all documents; a one-item list returns that item
     * unchanged.
     */
    public static String toQueryStmt(List<String> list) {
	String queryStmt = DEFAULT_QUERY_STMT;
	if (list.size() > 0) {
	    queryStmt = list.stream().collect(Collectors.joining(" AND "));
	}
	return queryStmt;
    }

    /**
     * For "price desc,id ASC", this adds price descending, then id ascending. Each part needs a
     * field and a direction separated by one space.
     */
    public static void parseSortClause(SolrQuery solrQuery, String sortClause) {
	if (StringKit.isValid(sortClause)) {
	    String[] sortFields = sortClause.split(",");
	    for (String sortField : sortFields) {
		String[] items = sortField.split(" ");
		solrQuery.addSort(items[0], SolrQuery.ORDER.valueOf(items[1].toLowerCase()));
	    }
	}
    }

}
