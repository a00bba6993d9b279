/*
 * Maps a corp's s_ourinfo row, keyed by CorpNo_ alone, and exposes only its product line.
 */
package site.obvoro.common.admin.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;
import site.obvoro.common.admin.Original;

/**
 * A corp of the system (s_ourinfo).
 */
@EntityKey(table = "s_ourinfo", fields = { "CorpNo_" })
public class OurInfoEntity extends CustomEntity {
    // Stored by ordinal: 0 通用, 1 FPL.
    private Original Original_;

    public Original getOriginal_() {
        return Original_;
    }
}
