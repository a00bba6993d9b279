/*
 * Names the product data service functions for callers, one nested class per service, each
 * constant's string being the class and method name. SvrTranCO's method is updateStatus rather
 * than update_status. TAppBOM also offers DownloadBOMH_B.
 */
package site.obvoro.common.pdm;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the product data module.
 */
public class PdmServices {
    public static class SvrAssemblyChange {
        public static final ServiceSign update_status = new ServiceSign("SvrAssemblyChange.update_status");
    }

    public static class SvrECNChange {
        public static final ServiceSign update_status = new ServiceSign("SvrECNChange.update_status");
    }

    public static class SvrTranCO {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranCO.updateStatus");
    }

    public static class TAppBOM {
        public static final ServiceSign DownloadBOMH_B = new ServiceSign("TAppBOM.DownloadBOMH_B");
        public static final ServiceSign update_status = new ServiceSign("TAppBOM.update_status");
    }
}
