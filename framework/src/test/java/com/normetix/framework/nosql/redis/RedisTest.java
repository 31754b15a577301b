/*
 * Drives RedisInitializer directly and through RedisListener. It expects a single-node pool named
 * "single" and a sharded pool named "shard" spread over ports 6379 and 6380, and both pools closed
 * after teardown.
 */
package com.normetix.framework.nosql.redis;

import static org.junit.Assert.*;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * 需要本机redis-server 127.0.0.1:6379与127.0.0.1:6380
 */
public class RedisTest {

	/**
	 * Uses a direct connection per call, outside the pools, so the count shows what each server
	 * really holds.
	 */
	private static int countKeys(int port, String pattern) {
		try (Jedis jedis = new Jedis("127.0.0.1", port)) {
			return jedis.keys(pattern).size();
		}
	}

	@Test
	public void poolsServeBothModesAndClose() {
		RedisInitializer initializer = new RedisInitializer();
		initializer.initPool();

		JedisPool single = (JedisPool) RedisInitializer.getRedisPool("single");
		try (Jedis jedis = single.getResource()) {
			jedis.set("normetix:single", "value");
			assertEquals("value", jedis.get("normetix:single"));
		}

		ShardedJedisPool shard = (ShardedJedisPool) RedisInitializer.getRedisPool("shard");
		try (ShardedJedis jedis = shard.getResource()) {
			for (int i = 0; i < 20; i++) {
				jedis.set("normetix:shard:" + i, String.valueOf(i));
			}
			assertEquals("7", jedis.get("normetix:shard:7"));
		}
		// Twenty hashed keys should land on both shards and sum to 20. A rerun writes the same
		// twenty names again, so the sum stays 20.
		int first = countKeys(6379, "normetix:shard:*");
		int second = countKeys(6380, "normetix:shard:*");
		assertTrue(first > 0 && second > 0);
		assertEquals(20, first + second);

		initializer.destoryPool();
		assertTrue(single.isClosed());
		assertTrue(shard.isClosed());
	}

	@Test
	public void listenerBuildsPoolsOnItsThreadAndClosesThem() throws Exception {
		RedisListener listener = new RedisListener();
		listener.contextInitialized(null);
		// contextInitialized builds the pools on a separate thread exposed as the static field
		// thread; joining waits for it before the pools are read.
		RedisListener.thread.join();
		JedisPool single = (JedisPool) RedisInitializer.getRedisPool("single");
		try (Jedis jedis = single.getResource()) {
			assertEquals("PONG", jedis.ping());
		}
		listener.contextDestroyed(null);
		assertTrue(single.isClosed());
		assertTrue(RedisInitializer.getRedisPool("shard").isClosed());
	}
}
