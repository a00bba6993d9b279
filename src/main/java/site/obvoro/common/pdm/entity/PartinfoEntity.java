package site.obvoro.common.pdm.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 料品资料: a part, by its code, with the share (OverScale_, 0 for none) by which its receipts
 * may exceed the quantity requested.
 */
@EntityKey(table = "PartInfo", corp = "CorpNo_", fields = { "Code_" })
public class PartinfoEntity extends CustomEntity {
    private String CorpNo_;
    private String Code_;
    private String Desc_;
    private String Spec_;
    private Double OverScale_;

    public String getDesc_() {
        return Desc_;
    }

    public String getSpec_() {
        return Spec_;
    }

    public Double getOverScale_() {
        return OverScale_;
    }
}
