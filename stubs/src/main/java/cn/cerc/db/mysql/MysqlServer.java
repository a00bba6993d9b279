package cn.cerc.db.mysql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.mariadb.jdbc.MariaDbPoolDataSource;

import cn.cerc.db.core.ServerConfig;

/**
 * Stand-in for the cn.cerc framework: the connection pool of the MariaDB server named in
 * application.properties, and what each table's columns and primary key are.
 */
public class MysqlServer {
    public record TableInfo(Set<String> columns, List<String> keys, String autoIncrement) {
    }

    private static MariaDbPoolDataSource dataSource;
    private static final Map<String, TableInfo> tables = new ConcurrentHashMap<>();

    public static synchronized Connection getConnection() throws SQLException {
        if (dataSource == null) {
            dataSource = new MariaDbPoolDataSource(ServerConfig.getProperty("mysql.url",
                    "jdbc:mariadb://127.0.0.1:3306/obvoro_oa"));
            dataSource.setUser(ServerConfig.getProperty("mysql.user", "obvoro"));
            dataSource.setPassword(ServerConfig.getProperty("mysql.password", "obvoro"));
        }
        return dataSource.getConnection();
    }

    /** Runs the statements of a SQL file on the classpath, each ending with ";" at the end of a line. */
    public static void runScript(String resource) {
        try (java.io.InputStream in = MysqlServer.class.getClassLoader().getResourceAsStream(resource);
                Connection conn = getConnection(); java.sql.Statement st = conn.createStatement()) {
            if (in == null)
                throw new IllegalArgumentException("not found: " + resource);
            String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
                String line = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!line.isEmpty())
                    st.execute(line);
            }
        } catch (SQLException | java.io.IOException e) {
            throw new RuntimeException(resource + ": " + e.getMessage(), e);
        }
        tables.clear();
    }

    public static TableInfo tableInfo(Connection conn, String table) {
        return tables.computeIfAbsent(table.toLowerCase(), key -> {
            try {
                DatabaseMetaData meta = conn.getMetaData();
                Set<String> columns = new LinkedHashSet<>();
                String auto = null;
                try (ResultSet rs = meta.getColumns(conn.getCatalog(), null, table, null)) {
                    while (rs.next()) {
                        columns.add(rs.getString("COLUMN_NAME"));
                        if ("YES".equals(rs.getString("IS_AUTOINCREMENT")))
                            auto = rs.getString("COLUMN_NAME");
                    }
                }
                List<String> keys = new ArrayList<>();
                try (ResultSet rs = meta.getPrimaryKeys(conn.getCatalog(), null, table)) {
                    while (rs.next())
                        keys.add(rs.getString("COLUMN_NAME"));
                }
                if (columns.isEmpty())
                    throw new SQLException("table not found: " + table);
                return new TableInfo(columns, keys, auto);
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        });
    }
}
