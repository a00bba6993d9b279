package cn.cerc.db.mysql;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;

/** Stand-in for the cn.cerc framework: a SqlQuery on the MariaDB/MySQL server. */
public class MysqlQuery extends SqlQuery {
    public MysqlQuery(IHandle handle) {
        super(handle);
    }
}
