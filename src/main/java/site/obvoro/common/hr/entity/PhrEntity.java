package site.obvoro.common.hr.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 人员资料: a member of staff, by user code, with department, job and superior.
 */
@EntityKey(table = "Phr", corp = "CorpNo_", fields = { "Code_" })
public class PhrEntity extends CustomEntity {
    private String CorpNo_;
    private String Code_;
    private String Name_;

    public String getName_() {
        return Name_;
    }
}
