package central;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

/**
 * Stand-in for the central server: the address book of a corp (its own table
 * center_address_book), searched by type and by a text in name, phone, corp name or remark.
 */
@Component
@Scope("prototype")
public class SvrAddressBook implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from center_address_book");
        SqlWhere where = query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("type_", headIn.getInt("type"));
        if (headIn.hasValue("search"))
            where.like("concat_ws(' ',name_,contact_,corp_name_,remark_)", headIn.getString("search"),
                    SqlWhere.LinkOptionEnum.All);
        where.build();
        query.add("order by name_");
        return query.openReadonly().setOk();
    }
}
