/*
 * Abstract source of a Jedis Pool whose subclasses decide how to obtain it.
 */
package com.normetix.framework.nosql.redis;

import redis.clients.util.Pool;

public abstract class RedisFactory{
	public abstract Pool <?> getRedisPool();

}
