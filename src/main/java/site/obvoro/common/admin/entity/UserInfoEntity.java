package site.obvoro.common.admin.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * A user of a corp (s_userinfo).
 */
@EntityKey(table = "s_userinfo", corp = "CorpNo_", fields = { "Code_" })
public class UserInfoEntity extends CustomEntity {

    /** Whether the user may sign in, stored as its ordinal (Enabled_ 1: 启用). */
    public enum EnableEnum {
        停用, 启用
    }

    private String CorpNo_;
    private String Code_;
    private String Name_;
    private String Mobile_;
    private String DeptCode_;
    private Boolean SuperUser_;
    private EnableEnum Enabled_;
}
