/*
 * Maps an office supply head by CorpNo_ and TBNo_. It exposes only the applicant, AppUser_, and
 * has no setter.
 */
package site.obvoro.common.finance.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 物品领用单 (BU): its head, by bill number.
 */
@EntityKey(table = "t_charge_office_supply_h", corp = "CorpNo_", fields = { "TBNo_" })
public class ChargeOfficeSupplyHEntity extends CustomEntity {
    private String CorpNo_;
    private String TBNo_;
    private String AppUser_;

    public String getAppUser_() {
        return AppUser_;
    }
}
