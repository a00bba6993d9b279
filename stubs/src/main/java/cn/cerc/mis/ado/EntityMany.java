package cn.cerc.mis.ado;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;

/** Stand-in for the cn.cerc framework: the entities of a table found by leading keys or a condition. */
public class EntityMany<T extends CustomEntity> extends EntityHome<T> implements Iterable<T> {

    private EntityMany(IHandle handle, Class<T> clazz, cn.cerc.db.core.SqlText sql) {
        super(handle, clazz, sql);
    }

    public static <T extends CustomEntity> EntityMany<T> open(IHandle handle, Class<T> clazz, String... values) {
        return new EntityMany<>(handle, clazz, sqlOf(handle, clazz, values));
    }

    public static <T extends CustomEntity> EntityMany<T> open(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> action) {
        return new EntityMany<>(handle, clazz, sqlOf(handle, clazz, action));
    }

    public List<T> list() {
        return new ArrayList<>(entities);
    }

    public Stream<T> stream() {
        return entities.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return list().iterator();
    }

    /** The entities keyed by the given function; a later entity replaces an earlier one of the same key. */
    public <K> LinkedHashMap<K, T> map(Function<T, K> keyOf) {
        LinkedHashMap<K, T> result = new LinkedHashMap<>();
        for (T item : entities)
            result.put(keyOf.apply(item), item);
        return result;
    }

    public EntityMany<T> updateAll(Consumer<T> action) {
        for (T item : list()) {
            action.accept(item);
            item.post();
        }
        return this;
    }

}
