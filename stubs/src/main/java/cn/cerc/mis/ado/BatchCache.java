package cn.cerc.mis.ado;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import cn.cerc.db.core.IHandle;

/** Stand-in for the cn.cerc framework: entities found by key, each read once and then kept. */
public class BatchCache<T extends CustomEntity> {
    private final IHandle handle;
    private final Class<T> clazz;
    private final Map<String, Optional<T>> items = new HashMap<>();

    public BatchCache(IHandle handle, Class<T> clazz) {
        this.handle = handle;
        this.clazz = clazz;
    }

    public Optional<T> get(String... keys) {
        return items.computeIfAbsent(String.join("\t", keys), k -> EntityQuery.findOne(handle, clazz, keys));
    }

    /** The value that the function reads from the entity of the key, or the key itself when there is none. */
    public String getOrDefault(Function<T, String> function, String key) {
        Optional<T> item = get(key);
        return item.isPresent() ? function.apply(item.get()) : key;
    }
}
