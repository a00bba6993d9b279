package site.obvoro.common.scm.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 供应商资料: a supplier of the corp, by its code, with the user who handles its purchases.
 */
@EntityKey(table = "supinfo", corp = "CorpNo_", fields = { "Code_" })
public class SupInfoEntity extends CustomEntity {
    private String CorpNo_;
    private String Code_;
    private String ShortName_;
    private String SalesCode_;

    public String getShortName_() {
        return ShortName_;
    }

    public String getSalesCode_() {
        return SalesCode_;
    }
}
