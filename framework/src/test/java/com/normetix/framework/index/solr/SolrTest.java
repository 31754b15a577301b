/*
 * Integration tests against a local Solr core, run once through each client mode via the config
 * names http and lbhttp. roundTrip clears a per-mode id prefix, adds documents singly and in bulk,
 * reads one back, waits until commitWithin makes them searchable, then checks sorting, offsets and
 * totals before deleting. Other tests check the failure values for an unknown name and the query
 * strings SolrQueryKit builds.
 */
package com.normetix.framework.index.solr;

import static org.junit.Assert.*;

import com.normetix.framework.page.PageBean;
import com.normetix.framework.page.PageResultBean;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.beans.Field;
import org.junit.Test;

/**
 * 需要本机Solr服务器(stubs/solr)，core为demo
 */
public class SolrTest {
    /**
     * Passed as the collection argument of every Solr call.
     */
    private static final String CORE = "demo";
    private final Solr solr = Solr.getInstance();

    public static class Book extends SolrDocumentBean {
	@Field
	public String title;
	@Field
	public Integer price;

	public Book() {
	}

	Book(String id, String title, int price) {
	    setId(id);
	    this.title = title;
	    this.price = price;
	}
    }

    /**
     * Builds a new SolrQuery on each call, so the start and rows that Solr sets on it do not carry
     * over between calls.
     */
    private PageResultBean<Book> page(String name, String q, int start, int size) {
	return solr.getPageListResult(name, CORE, new SolrQuery(q), new PageBean(start, size), Book.class);
    }

    /** commitWithin之后才可查询到，轮询等待总数 */
    private void awaitTotal(String name, String q, int total) throws InterruptedException {
	// Polls up to 100 times, 100 ms apart, about 10 seconds; each poll asks for one row but reads
	// the full numFound.
	for (int i = 0; i < 100 && page(name, q, 0, 1).getTotalRecordNumber() != total; i++) {
	    Thread.sleep(100);
	}
	// Fails here if the total never reaches the expected value within the wait.
	assertEquals(total, page(name, q, 0, 1).getTotalRecordNumber());
    }

    private void roundTrip(String name) throws Exception {
	// A prefix such as id:http* matches http1 to http3 only, so the two modes' documents stay
	// apart.
	String q = "id:" + name + "*";
	// Clears leftovers from an earlier run; status 0 gives 1 even when nothing matched.
	assertEquals(1, solr.deleteByQuery(name, CORE, q));
	assertEquals(1, solr.add(name, CORE, new Book(name + "1", "one", 30)));
	List<SolrDocumentBean> list = Arrays.asList(new Book(name + "2", "two", 10), new Book(name + "3", "three", 20));
	assertEquals(1, solr.add(name, CORE, list));

	// Runs before any wait: getById is a real-time get, which returns documents that are added but
	// not yet committed.
	Book one = solr.getRecordById(name, CORE, name + "1", Book.class);
	assertEquals("one", one.title);
	assertEquals(Integer.valueOf(30), one.price);

	awaitTotal(name, q, 3);
	SolrQuery sorted = new SolrQuery(q);
	// Sorts by price ascending, so the order is two (10), three (20), one (30).
	SolrQueryKit.parseSortClause(sorted, "price asc");
	List<Book> all = solr.getRecordListResult(name, CORE, sorted, Book.class);
	assertEquals(Arrays.asList("two", "three", "one"), Arrays.asList(all.get(0).title, all.get(1).title, all.get(2).title));
	// The offset 1 skips two, leaving three and one; 2 rows come back though 5 were asked. This
	// also leaves start 1 and rows 5 set on sorted.
	List<Book> tail = solr.getRecordListResult(name, CORE, sorted, new PageBean(1, 5), Book.class);
	assertEquals(2, tail.size());
	assertEquals("three", tail.get(0).title);
	PageResultBean<Book> first = page(name, q, 0, 2);
	// The total comes from numFound and counts all 3 matches, although only 2 rows are returned.
	assertEquals(3, first.getTotalRecordNumber());
	assertEquals(2, first.getRecordList().size());

	// deleteById立即提交
	assertEquals(1, solr.deleteById(name, CORE, name + "1"));
	// deleteById commits before it returns, so the record is gone at once and no polling is
	// needed.
	assertNull(solr.getRecordById(name, CORE, name + "1", Book.class));
	assertEquals(2, page(name, q, 0, 10).getTotalRecordNumber());

	assertEquals(1, solr.deleteByQuery(name, CORE, q));
	// deleteByQuery relies on commitWithin alone, so the test must wait for the count to reach 0.
	awaitTotal(name, q, 0);
    }

    @Test
    public void httpModeRoundTrip() throws Exception {
	roundTrip("http");
    }

    @Test
    public void lbhttpModeRoundTrip() throws Exception {
	roundTrip("lbhttp");
    }

    @Test
    public void unknownSolrNameGivesFailureValues() {
	SolrQuery query = new SolrQuery("*:*");
	assertEquals(-1, solr.add("nope", CORE, new Book("x", "x", 1)));
	assertEquals(-1, solr.deleteById("nope", CORE, "x"));
	assertTrue(solr.getRecordListResult("nope", CORE, query, Book.class).isEmpty());
	PageResultBean<Book> result = page("nope", "*:*", 0, 10);
	// Null, not empty: getPageListResult never sets the list when the query fails.
	assertNull(result.getRecordList());
	assertEquals(0, result.getTotalRecordNumber());
	assertNull(solr.getRecordById("nope", CORE, "x", Book.class));
    }

    @Test
    public void queryKitBuildsClauses() throws Exception {
	// The expected strings show square brackets for inclusive ends and curly braces for exclusive
	// ends.
	assertEquals("[1 TO 1500]", SolrQueryKit.getRangeQueryStmt(1, 1500, SolrQueryKit.INTERVAL_LCRC));
	assertEquals("{1 TO 5]", SolrQueryKit.getRangeQueryStmt(1, 5, SolrQueryKit.INTERVAL_LORC));
	assertEquals("[1 TO 5}", SolrQueryKit.getRangeQueryStmt(1, 5, SolrQueryKit.INTERVAL_LCRO));
	// A blank lower bound becomes *.
	assertEquals("{* TO 5}", SolrQueryKit.getRangeQueryStmt(" ", 5, SolrQueryKit.INTERVAL_LORO));

	// Date bounds become epoch milliseconds parsed in the default time zone; the null upper bound
	// becomes *.
	long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05").getTime();
	assertEquals("[" + start + " TO *]",
		SolrQueryKit.getDateRangeQueryStmt("2020-01-02 03:04:05", null, SolrQueryKit.INTERVAL_LCRC));

	// An empty clause list gives the match-all query.
	assertEquals("*:*", SolrQueryKit.toQueryStmt(Arrays.asList()));
	assertEquals("a:1 AND b:2", SolrQueryKit.toQueryStmt(Arrays.asList("a:1", "b:2")));

	SolrQuery query = new SolrQuery();
	SolrQueryKit.parseSortClause(query, "price DESC,id asc");
	// Directions are lowercased, and the clauses keep their given order.
	assertEquals("price desc,id asc", query.getSortField());
    }
}
