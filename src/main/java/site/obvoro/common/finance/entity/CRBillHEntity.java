/*
 * Maps one receivable statement head, keyed by CorpNo_ and TBNo_, for EntityOne lookups.
 * SvrTranCRBill changes its status, which is typed as TBStatusEnum, so that service reads its
 * input with getEnum rather than getInt.
 */
package site.obvoro.common.finance.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

import site.obvoro.common.TBStatusEnum;

/**
 * 应收对账单 (CR): its head, by bill number.
 */
@EntityKey(table = "CRBillH", corp = "CorpNo_", fields = { "TBNo_" })
public class CRBillHEntity extends CustomEntity {
    private String CorpNo_;
    private String TBNo_;
    private TBStatusEnum Status_;
    private String AppUser_;
    private String UpdateUser_;
    private Datetime UpdateDate_;

    public TBStatusEnum getStatus_() {
        return Status_;
    }

    public void setStatus_(TBStatusEnum status_) {
        Status_ = status_;
    }

    public String getAppUser_() {
        return AppUser_;
    }
}
