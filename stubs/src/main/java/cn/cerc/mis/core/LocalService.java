package cn.cerc.mis.core;

import java.util.UUID;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;

/**
 * Stand-in for the cn.cerc framework: a call of a service function by its name, with a data set
 * in (head and rows) and out. Its export key names the call in Redis, so an export can run it
 * again.
 */
public class LocalService {
    public static final String EXPORT_PREFIX = "export.";
    private final IHandle handle;
    private final String service;
    private final DataSet dataIn = new DataSet();
    private DataSet dataOut = new DataSet();

    public LocalService(IHandle handle, String service) {
        this.handle = handle;
        this.service = service;
    }

    public String service() {
        return service;
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }

    public String message() {
        return dataOut.message();
    }

    public boolean exec() {
        dataOut = ServiceRunner.call(handle, service, dataIn);
        return !dataOut.isFail();
    }

    /** Keeps this call's data in for an hour under a new key, and returns the key. */
    public String getExportKey() {
        String key = UUID.randomUUID().toString().replace("-", "");
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(EXPORT_PREFIX + key, 3600, dataIn.json());
        }
        return key;
    }
}
