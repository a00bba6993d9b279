/*
 * Maps one prototype inspection bill row of t_prototype_inspection_report, keyed by corp_no_
 * together with tb_no_. Only status_ has a setter, which the status service uses; the other fields
 * are exposed for reading alone.
 */
package site.obvoro.common.qcManage.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 样机检测单 (PIR), by bill number: the kit model tested for a work order (manage_no_), and the
 * other issues found; status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "t_prototype_inspection_report", corp = "corp_no_", fields = { "tb_no_" })
public class PrototypeInspectionReportEntity extends CustomEntity {
    // The corp column named in EntityKey; the record's key is this pair with tb_no_.
    private String corp_no_;
    private String tb_no_;
    private FastDate tb_date_;
    private String manage_no_;
    private String kit_model_;
    private String other_issues_;
    // Boxed Integer, so it can hold null as well as the 0, 1 and 2 codes.
    private Integer status_;
    private String create_user_;
    private String update_user_;
    private Datetime update_time_;

    public String getTb_no_() {
        return tb_no_;
    }

    public FastDate getTb_date_() {
        return tb_date_;
    }

    public String getManage_no_() {
        return manage_no_;
    }

    public String getKit_model_() {
        return kit_model_;
    }

    public String getOther_issues_() {
        return other_issues_;
    }

    public Integer getStatus_() {
        return status_;
    }

    // Takes the value unchecked; SvrPrototypeInspectionReport passes headIn's status_ straight in.
    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public String getCreate_user_() {
        return create_user_;
    }
}
