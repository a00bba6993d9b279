/*
 * Lists the corp's drivers, sorted by name and capped in count, optionally filtered by type.
 */
package site.obvoro.common.fpl.services;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

/**
 * The corp's drivers (s_driver).
 */
@Component
@Scope("prototype")
public class SvrDriverDetalis implements IService {

    @Description("查询司机资料，type_ 为逗号分隔的类型，maxRecord 为最多笔数")
    public DataSet getDriverInfosByCode(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from s_driver");
        SqlWhere where = query.addWhere().eq("CorpNo_", handle.getCorpNo());
        // When type_ is given, for example "1, 3", it is split on commas and each piece is
        // trimmed, giving an in-list of 1 and 3. An empty piece between two commas stays in the
        // list as an empty string. Without type_, every driver of the corp is returned.
        if (headIn.hasValue("type_"))
            where.in("type_", Arrays.stream(headIn.getString("type_").split(",")).map(String::trim)
                    .collect(Collectors.toList()));
        where.build();
        query.add("order by name_");
        // Without maxRecord the limit is 500.
        query.add("limit %d", headIn.hasValue("maxRecord") ? headIn.getInt("maxRecord") : 500);
        // The result is opened read-only and marked OK for the caller.
        return query.openReadonly().setOk();
    }
}
