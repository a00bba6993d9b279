package site.obvoro.common.u9;

import cn.cerc.db.core.IHandle;
import cn.cerc.ui.plugins.PluginsImpl;

/**
 * The plugin of a corp whose stock is kept in U9 as well: it hands a passed bill on to U9. A corp
 * without U9 registers none.
 */
public interface SearchU9Impl extends PluginsImpl {

    /** Hands the bill, now with the status given (1 effective), on to U9. */
    void syncToU9(IHandle handle, String tbNo, int status);
}
