package site.obvoro.common.fpl;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the logistics (FPL) module.
 */
public class FplCommonServices {
    public static class SvrDriverDetalis {
        public static final ServiceSign getDriverInfosByCode = new ServiceSign("SvrDriverDetalis.getDriverInfosByCode");
    }
}
