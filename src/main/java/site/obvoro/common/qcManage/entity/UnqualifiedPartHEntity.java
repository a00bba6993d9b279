package site.obvoro.common.qcManage.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 不合格品处理单 (BH): its head, by bill number; status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "t_unqualified_part_h", corp = "corp_no_", fields = { "tb_no_" })
public class UnqualifiedPartHEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    private Integer status_;
    private String remark_;
    private String create_user_;
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public String getTb_no_() {
        return tb_no_;
    }

    public Integer getStatus_() {
        return status_;
    }

    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public String getRemark_() {
        return remark_;
    }

    public String getCreate_user_() {
        return create_user_;
    }

    public String getUpdate_user_() {
        return update_user_;
    }
}
