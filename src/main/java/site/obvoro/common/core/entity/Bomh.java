package site.obvoro.common.core.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 产品BOM表 (OM): its head, by bill number, for a customer (or, with a code starting with S, a
 * supplier); Status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "BOMH", corp = "CorpNo_", fields = { "TBNo_" })
public class Bomh extends CustomEntity {
    private String CorpNo_;
    private String TBNo_;
    private FastDate TBDate_;
    private String CusCode_;
    private String ManageNo_;
    private Integer Status_;
    private String Remark_;
    private String AppUser_;
    private String UpdateUser_;
    private Datetime UpdateDate_;

    public String getTBNo_() {
        return TBNo_;
    }

    public FastDate getTBDate_() {
        return TBDate_;
    }

    public String getCusCode_() {
        return CusCode_;
    }

    public String getManageNo_() {
        return ManageNo_;
    }

    public Integer getStatus_() {
        return Status_;
    }

    public void setStatus_(Integer status_) {
        Status_ = status_;
    }

    public String getRemark_() {
        return Remark_;
    }

    public String getAppUser_() {
        return AppUser_;
    }
}
