package cn.cerc.db.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.db.mysql.MysqlServer;

/**
 * Stand-in for the cn.cerc framework: a data set read by SQL on the session's connection. Opened
 * with open(), its appended, edited and deleted records are written back to the table it reads,
 * by that table's primary key.
 */
public class SqlQuery extends DataSet {
    private static final Pattern FROM = Pattern.compile("\\bfrom\\s+`?([A-Za-z0-9_]+)`?", Pattern.CASE_INSENSITIVE);
    private final IHandle handle;
    private final SqlText sql;
    private boolean storage;
    private String table;

    public SqlQuery(IHandle handle) {
        this(handle, new SqlText());
    }

    public SqlQuery(IHandle handle, SqlText sql) {
        this.handle = handle;
        this.sql = sql;
    }

    public SqlText sql() {
        return sql;
    }

    public SqlQuery add(String text, Object... args) {
        sql.add(text, args);
        return this;
    }

    public SqlWhere addWhere() {
        return sql.addWhere();
    }

    public SqlQuery setMaximum(int maximum) {
        sql.setMaximum(maximum);
        return this;
    }

    public String table() {
        return table;
    }

    public SqlQuery open() {
        load();
        storage = table != null;
        return this;
    }

    public SqlQuery openReadonly() {
        load();
        storage = false;
        setReadonly(true);
        return this;
    }

    @Override
    public DataSet disableStorage() {
        storage = false;
        return this;
    }

    protected Connection connection() {
        return handle.getSession().getConnection();
    }

    private void load() {
        clear();
        Matcher matcher = FROM.matcher(sql.text());
        table = matcher.find() ? matcher.group(1) : null;
        try (PreparedStatement ps = prepare(sql.text(), sql.params()); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                DataRow row = new DataRow();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                    row.setValue(meta.getColumnLabel(i), rs.getObject(i));
                row.saveOriginal();
                records.add(row);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + ": " + sql.text(), e);
        }
        first();
    }

    private PreparedStatement prepare(String text, List<Object> params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(text, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.size(); i++)
            ps.setObject(i + 1, SqlWhere.toJdbc(params.get(i)));
        return ps;
    }

    private int execute(String text, List<Object> params, DataRow generated, String autoField) {
        try (PreparedStatement ps = prepare(text, params)) {
            int count = ps.executeUpdate();
            if (generated != null && autoField != null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next())
                        generated.setValue(autoField, keys.getLong(1));
                }
            }
            return count;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + ": " + text, e);
        }
    }

    @Override
    protected void doPost(DataRow row) {
        if (!storage)
            return;
        MysqlServer.TableInfo info = MysqlServer.tableInfo(connection(), table);
        List<String> fields = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (row.state() == DataRow.RowState.Insert) {
            for (Map.Entry<String, Object> entry : row.items().entrySet()) {
                if (info.columns().contains(entry.getKey()) && entry.getValue() != null) {
                    fields.add("`" + entry.getKey() + "`");
                    values.add(entry.getValue());
                }
            }
            String text = String.format("insert into %s (%s) values (%s)", table, String.join(",", fields),
                    String.join(",", java.util.Collections.nCopies(fields.size(), "?")));
            String auto = info.autoIncrement() != null && !row.hasValue(info.autoIncrement()) ? info.autoIncrement()
                    : null;
            execute(text, values, row, auto);
            return;
        }
        Map<String, Object> original = row.original();
        for (Map.Entry<String, Object> entry : row.items().entrySet()) {
            String field = entry.getKey();
            if (info.columns().contains(field)
                    && (original == null || !Objects.equals(original.get(field), entry.getValue()))) {
                fields.add("`" + field + "`=?");
                values.add(entry.getValue());
            }
        }
        if (fields.isEmpty())
            return;
        SqlWhere where = keyOf(row, info);
        values.addAll(where.params());
        execute(String.format("update %s set %s where %s", table, String.join(",", fields), where.text()), values,
                null, null);
    }

    @Override
    protected void doDelete(DataRow row) {
        if (!storage)
            return;
        SqlWhere where = keyOf(row, MysqlServer.tableInfo(connection(), table));
        execute(String.format("delete from %s where %s", table, where.text()), where.params(), null, null);
    }

    private SqlWhere keyOf(DataRow row, MysqlServer.TableInfo info) {
        Map<String, Object> original = row.original() != null ? row.original() : row.items();
        List<String> keys = info.keys().isEmpty() ? new ArrayList<>(info.columns()) : info.keys();
        SqlWhere where = new SqlWhere();
        for (String key : keys) {
            if (original.containsKey(key))
                where.eq("`" + key + "`", original.get(key));
        }
        return where;
    }
}
