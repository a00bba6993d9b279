/*
 * Changes the status of one purchase bill in TranA2H through a direct query rather than an entity,
 * and stamps who changed it and when. The row is found by CorpNo_ and TBNo_, edited in place and
 * posted back.
 */
package site.obvoro.common.stock.services;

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
 * 进货单 (TranA2H).
 */
@Component
@Scope("prototype")
public class TAppTranAB implements IService {

    @Description("更新进货单的状态")
    @DataValidate(value = "TBNo_", name = "单号")
    public boolean update_status(IHandle handle, DataRow headIn) throws DataException {
        String tbNo = headIn.getString("TBNo_");
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from TranA2H");
        ds.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("TBNo_", tbNo).build();
        // open, not openReadonly, because the row is edited and posted back below.
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        // edit puts the current row into change mode and post writes it; all three setValue calls
        // must sit between them.
        ds.edit();
        ds.setValue("Status_", headIn.getInt("Status_"));
        // Besides the status, records the acting user's code and the current time, which the
        // entity-based services do not set themselves.
        ds.setValue("UpdateUser_", handle.getUserCode());
        ds.setValue("UpdateDate_", new Datetime());
        ds.post();
        return true;
    }
}
