/*
 * Names the manufacturing service functions for callers, one nested class per service. Each
 * constant's string is the service class name and its update_status method, matching the classes
 * SvrTranAM, SvrTranEO, TAppODToTB and TAppTranBA.
 */
package site.obvoro.common.manufacture;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the manufacturing module.
 */
public class ManufactureServices {
    public static class SvrTranAM {
        public static final ServiceSign update_status = new ServiceSign("SvrTranAM.update_status");
    }

    public static class SvrTranEO {
        public static final ServiceSign update_status = new ServiceSign("SvrTranEO.update_status");
    }

    public static class TAppODToTB {
        public static final ServiceSign update_status = new ServiceSign("TAppODToTB.update_status");
    }

    public static class TAppTranBA {
        public static final ServiceSign update_status = new ServiceSign("TAppTranBA.update_status");
    }
}
