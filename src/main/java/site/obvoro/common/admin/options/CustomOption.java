package site.obvoro.common.admin.options;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * A setting of the corp (a corp option) or of one user (a user option), kept in s_option under
 * the option class's simple name; an option that was never set is empty.
 */
public abstract class CustomOption {

    /** The corp's value of this option. */
    public String getValue(IHandle handle) {
        return read(handle, getClass().getSimpleName(), "");
    }

    /** The value of an option code for the handle's corp and a user ("" for a corp option). */
    public static String read(IHandle handle, String code, String userCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Value_ from s_option");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("UserCode_", userCode).eq("Code_", code).build();
        query.openReadonly();
        return query.getString("Value_");
    }
}
