/*
 * Maps a 料品组件 in t_part_assembly_h, keyed per corp by code_; only its name can be read.
 */
package site.obvoro.common.core.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 料品组件: a component of parts, by its code.
 */
@EntityKey(table = "t_part_assembly_h", corp = "corp_no_", fields = { "code_" })
public class PartAssemblyHEntity extends CustomEntity {
    private String corp_no_;
    private String code_;
    private String name_;

    public String getName_() {
        return name_;
    }
}
