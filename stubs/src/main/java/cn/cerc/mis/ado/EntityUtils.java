package cn.cerc.mis.ado;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;

/** Stand-in for the cn.cerc framework: copies between entities and data rows by field name. */
public class EntityUtils {
    private static final Map<Class<?>, List<Field>> fieldsCache = new ConcurrentHashMap<>();
    private static final String[] CREATE_USER = { "create_user_", "AppUser_", "CreateUser_" };
    private static final String[] CREATE_TIME = { "create_time_", "AppDate_", "CreateDate_" };
    private static final String[] UPDATE_USER = { "update_user_", "UpdateUser_" };
    private static final String[] UPDATE_TIME = { "update_time_", "UpdateDate_" };

    public static List<Field> fields(Class<?> clazz) {
        return fieldsCache.computeIfAbsent(clazz, key -> {
            List<Field> items = new ArrayList<>();
            for (Class<?> item = key; item != null && item != Object.class; item = item.getSuperclass()) {
                for (Field field : item.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic())
                        continue;
                    field.setAccessible(true);
                    items.add(field);
                }
            }
            return items;
        });
    }

    public static EntityKey key(Class<?> clazz) {
        EntityKey key = clazz.getAnnotation(EntityKey.class);
        if (key == null)
            throw new IllegalArgumentException(clazz.getName() + " has no @EntityKey");
        return key;
    }

    public static void copyToRow(Object entity, DataRow row) {
        try {
            for (Field field : fields(entity.getClass()))
                row.setValue(field.getName(), field.get(entity));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T fromRow(DataRow row, Class<T> clazz) {
        try {
            T entity = clazz.getDeclaredConstructor().newInstance();
            copyToEntity(row, entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void copyToEntity(DataRow row, Object entity) {
        try {
            for (Field field : fields(entity.getClass())) {
                if (row.exists(field.getName()))
                    field.set(entity, convert(row, field.getName(), field.getType()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(DataRow row, String name, Class<?> type) {
        Object value = row.getValue(name);
        if (value == null)
            return type.isPrimitive() ? convert(new DataRow().setValue(name, 0), name, type) : null;
        if (type == String.class)
            return row.getString(name);
        if (type == int.class || type == Integer.class)
            return row.getInt(name);
        if (type == long.class || type == Long.class)
            return row.getLong(name);
        if (type == double.class || type == Double.class)
            return row.getDouble(name);
        if (type == float.class || type == Float.class)
            return (float) row.getDouble(name);
        if (type == boolean.class || type == Boolean.class)
            return row.getBoolean(name);
        if (type == FastDate.class)
            return row.getFastDate(name);
        if (type == Datetime.class)
            return row.getDatetime(name);
        if (type.isEnum())
            return row.getEnum(name, (Class) type);
        return value;
    }

    private static void setIfPresent(Object entity, String[] names, Object value, boolean onlyEmpty) {
        try {
            for (Field field : fields(entity.getClass())) {
                for (String name : names) {
                    if (field.getName().equals(name) && (!onlyEmpty || field.get(entity) == null
                            || "".equals(field.get(entity))))
                        field.set(entity, field.getType() == String.class ? value.toString()
                                : field.getType() == FastDate.class ? ((Datetime) value).toFastDate() : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Fills the corp, and the create and update user and time fields that the entity has. */
    public static void fill(Object entity, IHandle handle, boolean insert) {
        EntityKey key = key(entity.getClass());
        Datetime now = new Datetime();
        if (insert) {
            if (!key.corp().isEmpty())
                setIfPresent(entity, new String[] { key.corp() }, handle.getCorpNo(), true);
            setIfPresent(entity, CREATE_USER, handle.getUserCode(), true);
            setIfPresent(entity, CREATE_TIME, now, true);
        }
        setIfPresent(entity, UPDATE_USER, handle.getUserCode(), false);
        setIfPresent(entity, UPDATE_TIME, now, false);
    }
}
