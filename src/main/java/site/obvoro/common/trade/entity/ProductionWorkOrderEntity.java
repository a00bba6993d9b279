/*
 * Maps the head row of a production evaluation bill in t_production_work_order_h, keyed by
 * corp_no_ together with tb_no_. Most fields have getters alone; status_ is the only one with a
 * setter, which SvrProductionWorkOrder uses to apply the caller's value.
 */
package site.obvoro.common.trade.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 生产评估单 (PWO): its head, by bill number; status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "t_production_work_order_h", corp = "corp_no_", fields = { "tb_no_" })
public class ProductionWorkOrderEntity extends CustomEntity {
    // The corp column named in EntityKey; the record's key is this pair with tb_no_.
    private String corp_no_;
    private String tb_no_;
    private FastDate tb_date_;
    private FastDate receive_date_;
    private String cus_code_;
    // Boxed Integer, so it can hold null as well as the 0, 1 and 2 codes.
    private Integer status_;
    private String remark_;
    private String create_user_;
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public String getTb_no_() {
        return tb_no_;
    }

    public FastDate getTb_date_() {
        return tb_date_;
    }

    public FastDate getReceive_date_() {
        return receive_date_;
    }

    public String getCus_code_() {
        return cus_code_;
    }

    public Integer getStatus_() {
        return status_;
    }

    // Stores any Integer as given; nothing here limits it to the 0, 1, 2 codes.
    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public String getRemark_() {
        return remark_;
    }

    public String getCreate_user_() {
        return create_user_;
    }
}
