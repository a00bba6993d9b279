package cn.cerc.db.core;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import cn.cerc.db.mysql.MysqlServer;

/** Stand-in for the cn.cerc framework: a session with its properties and its own connection. */
public class Session implements ISession {
    private final Map<String, Object> properties = new HashMap<>();
    private Connection connection;

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public Connection getConnection() {
        try {
            if (connection == null || connection.isClosed())
                connection = MysqlServer.getConnection();
            return connection;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        connection = null;
    }
}
