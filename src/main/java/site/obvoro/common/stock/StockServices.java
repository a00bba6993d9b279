/*
 * Holds the service signs callers use to reach the stock services by a "Class.method" name; each
 * nested class mirrors a service class, and each sign's method part is spelled as that method is,
 * whether update_status, updateStatus or updateStatus1.
 */
package site.obvoro.common.stock;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the stock module.
 */
public class StockServices {
    public static class SvrTranAO {
        /**
         * The underscore matches the method SvrTranAO declares, update_status.
         */
        public static final ServiceSign update_status = new ServiceSign("SvrTranAO.update_status");
    }

    public static class SvrTranBO {
        public static final ServiceSign update_status = new ServiceSign("SvrTranBO.update_status");
    }

    public static class SvrTranRN {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranRN.updateStatus");
    }

    public static class TAppTranAB {
        public static final ServiceSign update_status = new ServiceSign("TAppTranAB.update_status");
    }

    public static class TAppTranAE {
        /**
         * Names TAppTranAE.updateStatus1, which takes no status from the caller and always sets 1.
         */
        public static final ServiceSign updateStatus1 = new ServiceSign("TAppTranAE.updateStatus1");
    }

    public static class TAppTranAH {
        public static final ServiceSign update_status = new ServiceSign("TAppTranAH.update_status");
    }
}
