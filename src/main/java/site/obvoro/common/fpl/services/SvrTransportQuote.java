/*
 * Sets the status of one transport quote head to the status_ of the input row, and stamps who
 * changed it and when. The head is found by tb_no_ within the session's corp. A number the corp
 * doesn't have throws TBNoNotFindException, so true comes back only after the row is posted.
 */
package site.obvoro.common.fpl.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.other.TBNoNotFindException;

/**
 * 运输报价单 (p_transport_quote_h).
 */
@Component
@Scope("prototype")
public class SvrTransportQuote implements IService {

    @Description("更新运输报价单的状态")
    @DataValidate(value = "tb_no_", name = "单号")
    public boolean updateStatus(IHandle handle, DataRow headIn) throws DataException {
        String tbNo = headIn.getString("tb_no_");
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from p_transport_quote_h");
        // Filtering on the session's corp as well as the number means a number that only another
        // corp has counts as not found.
        ds.addWhere().eq("corp_no_", handle.getCorpNo()).eq("tb_no_", tbNo).build();
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        // Editing and posting the fetched row updates that head in place; no row is added.
        ds.edit();
        ds.setValue("status_", headIn.getInt("status_"));
        ds.setValue("update_user_", handle.getUserCode());
        ds.setValue("update_time_", new Datetime());
        ds.post();
        return true;
    }
}
