/*
 * Exercises MongoDBPool against a local server, with clients looked up by config entry name. The
 * tests expect "testdb" to log in with credentials, "opendb" to work without any, and "wrongdb" to
 * hold a password the server refuses.
 */
package com.normetix.framework.nosql.mongodb;

import static org.junit.Assert.*;

import com.mongodb.MongoSecurityException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.junit.Test;

/**
 * 需要本机MongoDB替身(stubs/mongodb)，用户tester/tester-pass
 */
public class MongoDBPoolTest {

	@Test
	public void clientWritesAndReadsItsDatabase() {
		MongoCollection<Document> books = MongoDBPool.getMongoClient("testdb").getDatabase("testdb").getCollection("books");
		// Dropping first keeps the counts independent of earlier runs while the server keeps its
		// data.
		books.drop();
		books.insertOne(new Document("title", "one").append("price", 30));
		books.insertOne(new Document("title", "two").append("price", 10));
		assertEquals(2, books.countDocuments());
		// Only the price-10 document passes lt 20, so first() can return only "two".
		assertEquals("two", books.find(Filters.lt("price", 20)).first().getString("title"));
	}

	@Test
	public void entryWithoutCredentialsReadsAndWrites() {
		MongoCollection<Document> books = MongoDBPool.getMongoClient("opendb").getDatabase("opendb").getCollection("books");
		books.drop();
		books.insertOne(new Document("title", "open"));
		assertEquals("open", books.find().first().getString("title"));
	}

	@Test
	public void configIsParsed() {
		MongoDBConfigBean config = MongoDBPool.getMongoDBConfig("testdb");
		assertEquals("tester", config.getUserName());
		assertEquals("127.0.0.1", config.getServerAddressList().get(0).getInetAddress());
		assertEquals(27017, config.getServerAddressList().get(0).getPort());
		assertEquals(10, config.getConnectionsPerHost());
		assertEquals(5, config.getThreadsAllowedToBlockForConnectionMultiplier());
		assertEquals(1000, config.getWriteConcernConfig().getWTimeout());
		// The wrongdb entry is expected to have no write-concern settings, so its parsed config
		// leaves that part null.
		assertNull(MongoDBPool.getMongoDBConfig("wrongdb").getWriteConcernConfig());
	}

	@Test(expected = MongoSecurityException.class)
	public void wrongPasswordCannotRead() {
		// The Java driver connects and authenticates lazily, so the failure only shows once a
		// query such as find().first() actually runs.
		MongoDBPool.getMongoClient("wrongdb").getDatabase("wrongdb").getCollection("books").find().first();
	}
}
