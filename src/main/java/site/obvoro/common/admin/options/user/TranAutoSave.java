package site.obvoro.common.admin.options.user;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import site.obvoro.common.admin.options.CustomOption;

/** A user option: every how many seconds a bill's page saves itself (0: never). */
public class TranAutoSave extends CustomOption {

    public static int getSecond(IHandle handle) {
        return Utils.strToIntDef(read(handle, TranAutoSave.class.getSimpleName(), handle.getUserCode()), 0);
    }
}
