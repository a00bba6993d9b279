/*
 * Maps the head of a 料品请购单 in t_tranfa_h, keyed per corp by tb_no_. Its status can be read and
 * set, and its creating user can be read.
 */
package site.obvoro.common.core.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 料品请购单 (FA): its head, by bill number; status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "t_tranfa_h", corp = "corp_no_", fields = { "tb_no_" })
public class TranFAHEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    // An Integer TBStatusEnum ordinal; for example, 0 is a draft.
    private Integer status_;
    private String create_user_;
    // The create time and update fields have no accessors here.
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public Integer getStatus_() {
        return status_;
    }

    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public String getCreate_user_() {
        return create_user_;
    }
}
