/*
 * Holds the mode names that RedisInitializer.initPool compares each configured redis_mode against.
 */
package com.normetix.framework.nosql.redis;

public class RedisConfig {
	public static final String REDIS_MODE_STANDALONE = "standalone";
	public static final String REDIS_MODE_CLUSTER = "cluster";
}
