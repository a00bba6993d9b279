package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cn.cerc framework: SQL text and the values bound to its ? parameters. Text added
 * with arguments is formatted with String.format, as the callers write it.
 */
public class SqlText {
    private final StringBuilder text = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private final SqlServerType serverType;
    private int maximum = -1;

    public SqlText() {
        this(SqlServerType.Mysql);
    }

    public SqlText(SqlServerType serverType) {
        this.serverType = serverType;
    }

    public SqlText(String text, Object... params) {
        this();
        this.text.append(text);
        for (Object item : params)
            this.params.add(item);
    }

    public SqlText add(String sql, Object... args) {
        if (text.length() > 0)
            text.append(" ");
        text.append(args.length == 0 ? sql : String.format(sql, args));
        return this;
    }

    public SqlWhere addWhere() {
        return new SqlWhere(this);
    }

    public SqlText addParam(Object value) {
        params.add(SqlWhere.toJdbc(value));
        return this;
    }

    public String text() {
        return text.toString();
    }

    public List<Object> params() {
        return params;
    }

    public SqlServerType serverType() {
        return serverType;
    }

    public int maximum() {
        return maximum;
    }

    public SqlText setMaximum(int maximum) {
        this.maximum = maximum;
        return this;
    }

    public SqlText clear() {
        text.setLength(0);
        params.clear();
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
