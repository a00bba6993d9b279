package central;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

/** Stand-in for the central server: the data cards (code_, name_, module_, used_). */
@Component
@Scope("prototype")
public class SvrDataCardBase implements IService {

    /** The cards, of one use state (used_) where given. */
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select code_,name_,module_,used_ from center_data_card");
        var where = query.addWhere();
        if (headIn.hasValue("used_"))
            where.eq("used_", headIn.getInt("used_"));
        where.build();
        query.add("order by module_,code_");
        query.openReadonly();
        return query.setOk();
    }
}
