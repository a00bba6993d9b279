package site.obvoro.common.cache;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.Session;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * The users of the system, by code.
 */
public class UserList {

    /** The user's name, or the code itself for a code that no user has. */
    public static String getName(String userCode) {
        if (Utils.isEmpty(userCode))
            return "";
        try (Session session = new Session()) {
            MysqlQuery query = new MysqlQuery(new Handle(session));
            query.add("select Name_ from s_userinfo");
            query.addWhere().eq("Code_", userCode).build();
            query.openReadonly();
            return query.eof() ? userCode : query.getString("Name_");
        }
    }

    /** The user's id (s_userinfo.UID_), or "" for a code that no user has. */
    public static String getUserId(String userCode) {
        try (Session session = new Session()) {
            MysqlQuery query = new MysqlQuery(new Handle(session));
            query.add("select UID_ from s_userinfo");
            query.addWhere().eq("Code_", userCode).build();
            query.openReadonly();
            return query.getString("UID_");
        }
    }
}
