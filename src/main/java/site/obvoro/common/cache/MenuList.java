/*
 * Loads every s_menus row once into an insertion-ordered map by code and answers lookups from that
 * map. Loading opens and closes its own session.
 */
package site.obvoro.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.Session;
import cn.cerc.mis.ado.EntityMany;
import site.obvoro.admin.menus.entity.MenuInfoEntity;

/**
 * The menus of the system (pages and data cards), by code.
 */
public class MenuList {
    /**
     * Filled only in create; get just reads it afterwards.
     */
    private final Map<String, MenuInfoEntity> items;

    private MenuList(Map<String, MenuInfoEntity> items) {
        this.items = items;
    }

    public static MenuList create() {
        // The session closes when the block ends, after every row is already in the map, so the
        // list keeps no connection.
        try (Session session = new Session()) {
            Map<String, MenuInfoEntity> items = new LinkedHashMap<>(
                    EntityMany.open(new Handle(session), MenuInfoEntity.class).map(MenuInfoEntity::getCode_));
            return new MenuList(items);
        }
    }

    /**
     * Returns empty for a code that has no menu.
     */
    public Optional<MenuInfoEntity> get(String code) {
        return Optional.ofNullable(items.get(code));
    }
}
