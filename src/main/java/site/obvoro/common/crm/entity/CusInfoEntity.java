package site.obvoro.common.crm.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 客户资料: a customer of the corp, by its code.
 */
@EntityKey(table = "cusinfo", corp = "CorpNo_", fields = { "Code_" })
public class CusInfoEntity extends CustomEntity {
    private String CorpNo_;
    private String Code_;
    private String ShortName_;

    public String getShortName_() {
        return ShortName_;
    }
}
