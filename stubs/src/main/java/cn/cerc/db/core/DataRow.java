package cn.cerc.db.core;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import cn.cerc.mis.ado.EntityUtils;

/**
 * Stand-in for the cn.cerc framework: one record of named values. Enums are kept as their
 * ordinal, dates as Datetime.
 */
public class DataRow {
    public enum RowState {
        None, Insert, Update
    }

    private final LinkedHashMap<String, Object> items = new LinkedHashMap<>();
    private Map<String, Object> original;
    private RowState state = RowState.None;

    public static DataRow of(Object... args) {
        DataRow row = new DataRow();
        for (int i = 0; i + 1 < args.length; i += 2)
            row.setValue((String) args[i], args[i + 1]);
        return row;
    }

    public static Object normalize(Object value) {
        if (value instanceof Enum<?> item)
            return item.ordinal();
        if (value instanceof BigDecimal item)
            return item.scale() <= 0 && item.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0
                    ? (Object) item.longValue() : (Object) item.doubleValue();
        if (value instanceof Byte || value instanceof Short)
            return ((Number) value).intValue();
        if (value instanceof Float item)
            return item.doubleValue();
        if (value instanceof java.sql.Date item)
            return new FastDate(item.getTime());
        if (value instanceof Date item)
            return new Datetime(item);
        if (value instanceof LocalDateTime item)
            return new Datetime(item.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        if (value instanceof LocalDate item)
            return new FastDate(item.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return value;
    }

    public DataRow setValue(String field, Object value) {
        items.put(field, normalize(value));
        return this;
    }

    public Object getValue(String field) {
        return items.get(field);
    }

    public boolean exists(String field) {
        return items.containsKey(field);
    }

    public boolean has(String field) {
        return exists(field);
    }

    public boolean hasValue(String field) {
        Object value = items.get(field);
        return value != null && !"".equals(value.toString());
    }

    public Set<String> fields() {
        return items.keySet();
    }

    public Map<String, Object> items() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public String getString(String field) {
        return asString(items.get(field));
    }

    public static String asString(Object value) {
        if (value == null)
            return "";
        if (value instanceof Double item) {
            if (item.isNaN() || item.isInfinite())
                return item.toString();
            return BigDecimal.valueOf(item).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    public double getDouble(String field) {
        Object value = items.get(field);
        if (value instanceof Number item)
            return item.doubleValue();
        if (value instanceof Boolean item)
            return item ? 1 : 0;
        String text = asString(value).trim();
        if (text.isEmpty())
            return 0;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String field) {
        return (int) getLong(field);
    }

    public long getLong(String field) {
        Object value = items.get(field);
        if (value instanceof Integer || value instanceof Long)
            return ((Number) value).longValue();
        return Math.round(getDouble(field));
    }

    public boolean getBoolean(String field) {
        Object value = items.get(field);
        if (value instanceof Boolean item)
            return item;
        if (value instanceof Number item)
            return item.doubleValue() != 0;
        String text = asString(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "on".equalsIgnoreCase(text);
    }

    public Datetime getDatetime(String field) {
        Object value = items.get(field);
        if (value instanceof Datetime item)
            return item;
        return new Datetime(asString(value));
    }

    public FastDate getFastDate(String field) {
        return getDatetime(field).toFastDate();
    }

    public <T extends Enum<T>> T getEnum(String field, Class<T> clazz) {
        T[] values = clazz.getEnumConstants();
        Object value = items.get(field);
        if (value instanceof Enum<?>)
            return clazz.cast(value);
        String text = asString(value).trim();
        if (text.isEmpty())
            return values[0];
        for (T item : values) {
            if (item.name().equals(text))
                return item;
        }
        int index = (int) getLong(field);
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public DataRow copyValues(DataRow source) {
        for (Map.Entry<String, Object> entry : source.items.entrySet())
            setValue(entry.getKey(), entry.getValue());
        return this;
    }

    public DataRow copyValues(DataRow source, String... fields) {
        for (String field : fields)
            setValue(field, source.getValue(field));
        return this;
    }

    public DataRow loadFromEntity(Object entity) {
        EntityUtils.copyToRow(entity, this);
        return this;
    }

    public <T> T asEntity(Class<T> clazz) {
        return EntityUtils.fromRow(this, clazz);
    }

    public RowState state() {
        return state;
    }

    public void setState(RowState state) {
        this.state = state;
    }

    /** The values as stored, before any change: the key of an update. */
    public Map<String, Object> original() {
        return original;
    }

    public void saveOriginal() {
        this.original = new LinkedHashMap<>(items);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : items.entrySet()) {
            Object value = entry.getValue();
            if (value == null)
                json.add(entry.getKey(), null);
            else if (value instanceof Number item)
                json.addProperty(entry.getKey(), item);
            else if (value instanceof Boolean item)
                json.addProperty(entry.getKey(), item);
            else
                json.addProperty(entry.getKey(), value.toString());
        }
        return json;
    }

    public DataRow loadJson(JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet())
            setValue(entry.getKey(), fromJson(entry.getValue()));
        return this;
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull())
            return null;
        if (!element.isJsonPrimitive())
            return element.toString();
        JsonPrimitive value = element.getAsJsonPrimitive();
        if (value.isBoolean())
            return value.getAsBoolean();
        if (value.isNumber()) {
            BigDecimal number = value.getAsBigDecimal();
            if (number.scale() <= 0 && number.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0)
                return number.intValue();
            return normalize(number);
        }
        return value.getAsString();
    }

    public String json() {
        return toJson().toString();
    }

    public DataRow setJson(String json) {
        items.clear();
        if (!Utils.isEmpty(json))
            loadJson(JsonParser.parseString(json).getAsJsonObject());
        return this;
    }

    @Override
    public String toString() {
        return json();
    }
}
