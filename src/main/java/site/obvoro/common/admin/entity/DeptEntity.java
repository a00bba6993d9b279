package site.obvoro.common.admin.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 部门: a department of the corp, by its code.
 */
@EntityKey(table = "Dept", corp = "CorpNo_", fields = { "Code_" })
public class DeptEntity extends CustomEntity {
    private String CorpNo_;
    private String Code_;
    private String Name_;

    public String getName_() {
        return Name_;
    }
}
