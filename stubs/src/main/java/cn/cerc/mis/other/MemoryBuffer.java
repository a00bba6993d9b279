package cn.cerc.mis.other;

import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;

/**
 * Stand-in for the cn.cerc framework: named values kept in a Redis hash, so that they outlive the
 * request (search conditions, messages shown after a redirect).
 */
public class MemoryBuffer implements AutoCloseable {
    private static final int EXPIRES = 24 * 3600;
    private final String key;
    private final DataRow record = new DataRow();

    public MemoryBuffer(IBufferKey type, String... keys) {
        this.key = buildKey(type, keys);
        try (Jedis redis = JedisFactory.getJedis()) {
            for (Map.Entry<String, String> entry : redis.hgetAll(key).entrySet())
                record.setValue(entry.getKey(), entry.getValue());
        }
    }

    public static String buildKey(IBufferKey type, String... keys) {
        return (type.getStartingPoint() + type.ordinal()) + "." + String.join(".", keys);
    }

    public static String buildObjectKey(Class<?> clazz, String key, int version) {
        return String.join(".", "obj", clazz.getName(), key, String.valueOf(version));
    }

    public String getKey() {
        return key;
    }

    public DataRow getRecord() {
        return record;
    }


    public boolean exists(String field) {
        return record.exists(field);
    }

    public String getString(String field) {
        return record.getString(field);
    }

    public int getInt(String field) {
        return record.getInt(field);
    }

    public MemoryBuffer setValue(String field, Object value) {
        record.setValue(field, value);
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.hset(key, field, record.getString(field));
            redis.expire(key, EXPIRES);
        }
        return this;
    }

    public void clear() {
        record.items().clear();
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.del(key);
        }
    }

    @Override
    public void close() {
    }
}
