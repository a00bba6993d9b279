package cn.cerc.db.core;

import java.sql.Connection;

/**
 * Stand-in for the cn.cerc framework: who is signed in (corp, user, token) and the database
 * connection that the session's queries and transactions share.
 */
public interface ISession extends AutoCloseable {
    String CORP_NO = "corp_no";
    String USER_CODE = "user_code";
    String USER_NAME = "user_name";
    String TOKEN = "sid";

    Object getProperty(String key);

    void setProperty(String key, Object value);

    Connection getConnection();

    @Override
    void close();

    default String getCorpNo() {
        return getString(CORP_NO);
    }

    default String getUserCode() {
        return getString(USER_CODE);
    }

    default String getUserName() {
        return getString(USER_NAME);
    }

    default String getToken() {
        return getString(TOKEN);
    }

    default boolean logon() {
        return !Utils.isEmpty(getUserCode());
    }

    private String getString(String key) {
        Object value = getProperty(key);
        return value == null ? "" : value.toString();
    }
}
