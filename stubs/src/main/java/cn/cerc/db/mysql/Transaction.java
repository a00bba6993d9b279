package cn.cerc.db.mysql;

import java.sql.Connection;
import java.sql.SQLException;

import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the cn.cerc framework: a transaction on the session's connection. An inner
 * transaction joins the outer one; what is not committed is rolled back on close.
 */
public class Transaction implements AutoCloseable {
    private final Connection connection;
    private final boolean owner;
    private boolean committed;

    public Transaction(IHandle handle) {
        this.connection = handle.getSession().getConnection();
        try {
            this.owner = connection.getAutoCommit();
            if (owner)
                connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean commit() {
        try {
            if (owner)
                connection.commit();
            committed = true;
            return true;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        if (!owner)
            return;
        try {
            if (!committed)
                connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
