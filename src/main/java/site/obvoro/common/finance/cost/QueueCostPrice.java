package site.obvoro.common.finance.cost;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * The queue of the bills whose cost price is to be worked out again; an item waits in
 * t_queue_cost_price until the cost module takes it.
 */
public class QueueCostPrice {

    /** Queues the item in this program's own table. */
    public void appendToLocal(IHandle handle, CostPriceData data) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from t_queue_cost_price");
        ds.addWhere().eq("UID_", 0).build();
        ds.open();
        ds.append();
        ds.setValue("CorpNo_", handle.getCorpNo());
        ds.setValue("TBNo_", data.getTbNo());
        ds.setValue("Status_", data.getStatus());
        ds.setValue("AppUser_", handle.getUserCode());
        ds.setValue("AppDate_", new Datetime());
        ds.post();
    }
}
