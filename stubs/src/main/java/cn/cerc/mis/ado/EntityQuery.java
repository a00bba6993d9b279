package cn.cerc.mis.ado;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;

/** Stand-in for the cn.cerc framework: reads entities without keeping them for writing. */
public class EntityQuery {

    public static <T extends CustomEntity> Optional<T> findOne(IHandle handle, Class<T> clazz, String... values) {
        return Optional.ofNullable(EntityOne.open(handle, clazz, values).get());
    }

    public static <T extends CustomEntity> Set<T> findMany(IHandle handle, Class<T> clazz, String... values) {
        return new LinkedHashSet<>(EntityMany.open(handle, clazz, values).list());
    }

    public static <T extends CustomEntity> Set<T> findMany(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> action) {
        return new LinkedHashSet<>(EntityMany.open(handle, clazz, action).list());
    }

    public static <T extends CustomEntity> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(handle, clazz);
    }
}
