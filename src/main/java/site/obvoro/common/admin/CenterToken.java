package site.obvoro.common.admin;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;

/**
 * The credentials for a call on the central server: the session of the caller.
 */
public class CenterToken extends Handle {

    public CenterToken(IHandle handle) {
        super(handle);
    }
}
