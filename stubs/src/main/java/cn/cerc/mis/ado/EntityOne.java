package cn.cerc.mis.ado;

import java.util.function.Consumer;
import java.util.function.Supplier;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

/** Stand-in for the cn.cerc framework: at most one entity of a table, found by key or condition. */
public class EntityOne<T extends CustomEntity> extends EntityHome<T> {

    private EntityOne(IHandle handle, Class<T> clazz, SqlText sql) {
        super(handle, clazz, sql);
    }

    public static <T extends CustomEntity> EntityOne<T> open(IHandle handle, Class<T> clazz, String... values) {
        return new EntityOne<>(handle, clazz, sqlOf(handle, clazz, values));
    }

    public static <T extends CustomEntity> EntityOne<T> open(IHandle handle, Class<T> clazz,
            Consumer<SqlWhere> action) {
        return new EntityOne<>(handle, clazz, sqlOf(handle, clazz, action));
    }

    public static <T extends CustomEntity> EntityOne<T> open(IHandle handle, Class<T> clazz, SqlText sql) {
        return new EntityOne<>(handle, clazz, sql);
    }

    public T get() {
        return entities.isEmpty() ? null : entities.get(0);
    }


    public <X extends Throwable> EntityOne<T> isEmptyThrow(Supplier<X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    public <X extends Throwable> EntityOne<T> isPresentThrow(Supplier<X> supplier) throws X {
        if (isPresent())
            throw supplier.get();
        return this;
    }

    /** Inserts a new record when none is found; returns the found or the new entity. */
    public T orElseInsert(Consumer<T> action) {
        if (isPresent())
            return get();
        return insertEntity(action);
    }

    /** Changes and writes the found entity; nothing happens when none is found. */
    public EntityOne<T> update(Consumer<T> action) {
        if (isPresent()) {
            action.accept(get());
            get().post();
        }
        return this;
    }

    public EntityOne<T> delete() {
        if (isPresent())
            deleteEntity(get());
        return this;
    }
}
