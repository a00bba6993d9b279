package cn.cerc.db.core;

/** Stand-in for the cn.cerc framework: the database kinds that SQL text is written for. */
public enum SqlServerType {
    Mysql
}
