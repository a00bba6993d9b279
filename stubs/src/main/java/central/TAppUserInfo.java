package central;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

/** Stand-in for the central server: the users of the caller's corp. */
@Component
@Scope("prototype")
public class TAppUserInfo implements IService {

    /**
     * The users (Code_, Name_, SuperUser_, ...) matching SearchText_ in code or name, and, where
     * given, Enabled_ and SuperUser_; at most MaxRecord_ of them.
     */
    public DataSet listUsers(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_,Name_,Mobile_,DeptCode_,SuperUser_,Enabled_ from s_userinfo");
        var where = query.addWhere().eq("CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("Enabled_"))
            where.eq("Enabled_", headIn.getInt("Enabled_"));
        if (headIn.hasValue("SuperUser_"))
            where.eq("SuperUser_", headIn.getBoolean("SuperUser_"));
        where.build();
        if (headIn.hasValue("SearchText_")) {
            String text = "%" + headIn.getString("SearchText_") + "%";
            query.add("and (Code_ like ? or Name_ like ?)");
            query.sql().addParam(text).addParam(text);
        }
        query.add("order by Code_");
        if (headIn.getInt("MaxRecord_") > 0) {
            query.add("limit ?");
            query.sql().addParam(headIn.getInt("MaxRecord_"));
        }
        query.openReadonly();
        return query.setOk();
    }
}
