/*
 * Finds one corp by its number, opening and closing a fresh session on each call, so nothing is
 * kept between calls.
 */
package site.obvoro.common.cache;

import java.util.Optional;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.Session;
import cn.cerc.mis.ado.EntityQuery;
import site.obvoro.common.admin.entity.OurInfoEntity;

/**
 * The corps of the system, by corp number.
 */
public class OurInfoList {

    /**
     * Returns empty when no s_ourinfo row has that CorpNo_.
     */
    public static Optional<OurInfoEntity> get(String corpNo) {
        try (Session session = new Session()) {
            return EntityQuery.findOne(new Handle(session), OurInfoEntity.class, corpNo);
        }
    }
}
