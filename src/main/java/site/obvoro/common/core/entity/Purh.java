/*
 * Maps the head of a 采购订单 in PurH, keyed per corp by TBNo_. It is read-only in this class, with
 * getters for the date, supplier, currency, amount, manage number, print count and remark, and it
 * has no setters.
 */
package site.obvoro.common.core.entity;

import cn.cerc.db.core.FastDate;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 采购订单 (DA, DB): its head, by bill number.
 */
@EntityKey(table = "PurH", corp = "CorpNo_", fields = { "TBNo_" })
public class Purh extends CustomEntity {
    private String CorpNo_;
    private String TBNo_;
    private FastDate TBDate_;
    private String SupCode_;
    // The currency that Amount_ is expressed in; the two are read together.
    private String Currency_;
    private Double Amount_;
    private String ManageNo_;
    private Integer PrintTimes_;
    private String Remark_;

    public FastDate getTBDate_() {
        return TBDate_;
    }

    public String getSupCode_() {
        return SupCode_;
    }

    public String getCurrency_() {
        return Currency_;
    }

    public Double getAmount_() {
        return Amount_;
    }

    public String getManageNo_() {
        return ManageNo_;
    }

    public Integer getPrintTimes_() {
        return PrintTimes_;
    }

    public String getRemark_() {
        return Remark_;
    }
}
