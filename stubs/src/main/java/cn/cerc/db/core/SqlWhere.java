package cn.cerc.db.core;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the cn.cerc framework: the conditions of a where clause, joined with "and"; every
 * value is bound as a JDBC parameter.
 */
public class SqlWhere {
    public enum LinkOptionEnum {
        /** %value% */
        All,
        /** value% */
        Left,
        /** %value */
        Right
    }

    private final SqlText owner;
    private final List<String> items = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    public SqlWhere() {
        this(null);
    }

    public SqlWhere(SqlText owner) {
        this.owner = owner;
    }

    static Object toJdbc(Object value) {
        value = DataRow.normalize(value);
        if (value instanceof Datetime item)
            return new Timestamp(item.getTimestamp());
        return value;
    }

    private SqlWhere compare(String field, String operator, Object value) {
        if (value == null && "=".equals(operator)) {
            items.add(field + " is null");
            return this;
        }
        items.add(field + operator + "?");
        params.add(toJdbc(value));
        return this;
    }

    public SqlWhere eq(String field, Object value) {
        return compare(field, "=", value);
    }

    public SqlWhere neq(String field, Object value) {
        return compare(field, "<>", value);
    }

    public SqlWhere gt(String field, Object value) {
        return compare(field, ">", value);
    }


    public SqlWhere lt(String field, Object value) {
        return compare(field, "<", value);
    }


    public SqlWhere like(String field, String value) {
        return like(field, value, LinkOptionEnum.Left);
    }

    public SqlWhere like(String field, String value, LinkOptionEnum option) {
        String text = switch (option) {
        case All -> "%" + value + "%";
        case Left -> value + "%";
        case Right -> "%" + value;
        };
        items.add(field + " like ?");
        params.add(text);
        return this;
    }

    public SqlWhere in(String field, Collection<?> values) {
        if (values.isEmpty()) {
            items.add("1=0");
            return this;
        }
        items.add(field + " in (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")");
        for (Object value : values)
            params.add(toJdbc(value));
        return this;
    }

    public SqlWhere between(String field, Object from, Object to) {
        items.add(field + " between ? and ?");
        params.add(toJdbc(from));
        params.add(toJdbc(to));
        return this;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public String text() {
        return String.join(" and ", items);
    }

    public List<Object> params() {
        return params;
    }

    /** Writes the conditions into the owning SQL text. */
    public SqlText build() {
        if (!items.isEmpty()) {
            owner.add("where " + text());
            for (Object item : params)
                owner.params().add(item);
        }
        return owner;
    }

    @Override
    public String toString() {
        return text();
    }
}
