package central;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

/** Stand-in for the central server: the modules that data cards are sorted into. */
@Component
@Scope("prototype")
public class SvrDataSubject implements IService {

    /** All modules: module_code_, module_name_, module_icon_, in their order. */
    public DataSet module(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select module_code_,module_name_,module_icon_ from center_data_module order by sort_");
        query.openReadonly();
        return query.setOk();
    }
}
