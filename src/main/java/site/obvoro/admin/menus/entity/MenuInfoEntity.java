package site.obvoro.admin.menus.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * A menu (a page or a data card) and the module it belongs to.
 */
@EntityKey(table = "s_menus", fields = { "code_" })
public class MenuInfoEntity extends CustomEntity {
    private String code_;
    private String name_;
    private String module_;

    public String getCode_() {
        return code_;
    }

    public String getModule_() {
        return module_;
    }
}
