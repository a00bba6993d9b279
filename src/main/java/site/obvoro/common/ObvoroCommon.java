package site.obvoro.common;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * What the modules ask about the corp of a session.
 */
public class ObvoroCommon {
    /** The industry (s_ourinfo.Industry_) of a corp that operates QF devices (vehicles). */
    public static final String QF_DEVICE_OPERATOR = "QF";

    /** Whether the session's corp is a QF device operator, whose bills are made for its vehicles. */
    public static boolean isQFDeviceOperator(IHandle handle) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Industry_ from s_ourinfo");
        ds.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        ds.openReadonly();
        return QF_DEVICE_OPERATOR.equals(ds.getString("Industry_"));
    }
}
