package site.obvoro.common.stock.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * The head of the stock bills in TranC2H (盘点单 AE, 其它入库单 AO, 其它出库单 BO, 生产退料单 AM,
 * 生产领料单 BA), by bill number; Status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "TranC2H", corp = "CorpNo_", fields = { "TBNo_" })
public class Tranc2hEntity extends CustomEntity {
    private String CorpNo_;
    private String TBNo_;
    private Integer Status_;
    private String AppUser_;
    private String UpdateUser_;
    private Datetime UpdateDate_;

    public Integer getStatus_() {
        return Status_;
    }

    public void setStatus_(Integer status_) {
        Status_ = status_;
    }

    public String getAppUser_() {
        return AppUser_;
    }
}
