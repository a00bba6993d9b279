/*
 * Maps the head row of a purchase change bill in t_trana2_change_h, keyed by corp_no_ together
 * with tb_no_; its status is the TBStatusEnum type rather than an integer code, and it is the only
 * field with a setter.
 */
package site.obvoro.common.trade.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

import site.obvoro.common.TBStatusEnum;

/**
 * 进货单变更单 (UA): its head, by bill number; its lines are Trana2ChangeBEntity.
 */
@EntityKey(table = "t_trana2_change_h", corp = "corp_no_", fields = { "tb_no_" })
public class Trana2ChangeHEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    // Typed as TBStatusEnum, so callers must pass an enum constant, not an integer.
    private TBStatusEnum status_;
    private String create_user_;
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public TBStatusEnum getStatus_() {
        return status_;
    }

    public void setStatus_(TBStatusEnum status_) {
        this.status_ = status_;
    }

    public String getCreate_user_() {
        return create_user_;
    }
}
