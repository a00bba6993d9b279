package cn.cerc.db.redis;

import cn.cerc.db.core.ServerConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/** Stand-in for the cn.cerc framework: the Redis connections, from the server in application.properties. */
public class JedisFactory {
    private static JedisPool pool;

    public static synchronized Jedis getJedis() {
        if (pool == null)
            pool = new JedisPool(new redis.clients.jedis.JedisPoolConfig(), ServerConfig.getProperty("redis.host", "127.0.0.1"),
                    Integer.parseInt(ServerConfig.getProperty("redis.port", "6379")), 2000, null,
                    Integer.parseInt(ServerConfig.getProperty("redis.database", "0")));
        return pool.getResource();
    }
}
