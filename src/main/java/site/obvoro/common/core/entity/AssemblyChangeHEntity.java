/*
 * Maps the head of a 料品组件变更单 in t_assembly_change_h, keyed per corp by tb_no_. Its status can be
 * read and set, and its creating user can be read.
 */
package site.obvoro.common.core.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 料品组件变更单 (UP): its head, by bill number; status_ as TBStatusEnum's ordinal.
 */
@EntityKey(table = "t_assembly_change_h", corp = "corp_no_", fields = { "tb_no_" })
public class AssemblyChangeHEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    // A plain Integer, so compare it with a TBStatusEnum ordinal; for example, 2 means 已送签.
    private Integer status_;
    // The update fields below have no accessors.
    private String create_user_;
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
