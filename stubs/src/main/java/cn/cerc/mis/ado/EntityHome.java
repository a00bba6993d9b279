package cn.cerc.mis.ado;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;

/**
 * Stand-in for the cn.cerc framework: the records of one entity class read by SQL, kept beside
 * the entities made of them, so that changes to an entity are written to its record.
 */
public abstract class EntityHome<T extends CustomEntity> {
    protected final IHandle handle;
    protected final Class<T> clazz;
    protected final SqlQuery query;
    protected final List<T> entities = new ArrayList<>();

    protected EntityHome(IHandle handle, Class<T> clazz, SqlText sql) {
        this.handle = handle;
        this.clazz = clazz;
        this.query = new SqlQuery(handle, sql);
        query.open();
        for (DataRow row : query.records())
            entities.add(bind(EntityUtils.fromRow(row, clazz)));
    }

    private T bind(T entity) {
        entity.bind(this);
        return entity;
    }

    static SqlText sqlOf(IHandle handle, Class<?> clazz, String... values) {
        EntityKey key = EntityUtils.key(clazz);
        return sqlOf(handle, clazz, where -> {
            for (int i = 0; i < values.length && i < key.fields().length; i++)
                where.eq(key.fields()[i], values[i]);
        });
    }

    static SqlText sqlOf(IHandle handle, Class<?> clazz, Consumer<SqlWhere> action) {
        EntityKey key = EntityUtils.key(clazz);
        SqlText sql = new SqlText();
        sql.add("select * from " + key.table());
        SqlWhere where = sql.addWhere();
        if (!key.corp().isEmpty())
            where.eq(key.corp(), handle.getCorpNo());
        if (action != null)
            action.accept(where);
        where.build();
        return sql;
    }

    public SqlQuery dataSet() {
        return query;
    }

    public boolean isEmpty() {
        return entities.isEmpty();
    }

    public boolean isPresent() {
        return !entities.isEmpty();
    }

    public int size() {
        return entities.size();
    }

    void saveEntity(CustomEntity entity) {
        int index = entities.indexOf(entity);
        if (index < 0)
            throw new IllegalStateException("entity not found in its records");
        EntityUtils.fill(entity, handle, false);
        query.setRecNo(index + 1);
        query.edit();
        EntityUtils.copyToRow(entity, query.current());
        query.post();
    }

    protected T insertEntity(Consumer<T> action) {
        try {
            T entity = clazz.getDeclaredConstructor().newInstance();
            EntityUtils.fill(entity, handle, true);
            action.accept(entity);
            query.append();
            EntityUtils.copyToRow(entity, query.current());
            query.post();
            EntityUtils.copyToEntity(query.current(), entity);
            entities.add(bind(entity));
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected void deleteEntity(T entity) {
        int index = entities.indexOf(entity);
        query.setRecNo(index + 1);
        query.delete();
        entities.remove(index);
    }
}
