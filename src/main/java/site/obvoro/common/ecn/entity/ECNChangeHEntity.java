package site.obvoro.common.ecn.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * ECN变更单 (CN): its head, by bill number: the product changed, and whether its need and its BOM
 * change; status_ 0 draft, 1 effective, 2 sent for approval; app_user_ who applied.
 */
@EntityKey(table = "t_ecn_change_h", corp = "corp_no_", fields = { "tb_no_" })
public class ECNChangeHEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    private String part_code_;
    private Boolean change_need_;
    private Boolean change_bom_;
    private Integer status_;
    private String app_user_;
    private String update_user_;
    private Datetime update_time_;

    public String getPart_code_() {
        return part_code_;
    }

    public Boolean getChange_need_() {
        return change_need_;
    }

    public Boolean getChange_bom_() {
        return change_bom_;
    }

    public Integer getStatus_() {
        return status_;
    }

    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public String getApp_user_() {
        return app_user_;
    }
}
