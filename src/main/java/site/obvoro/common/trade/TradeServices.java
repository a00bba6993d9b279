/*
 * Holds the service signs callers use to reach the sales and purchasing services by a
 * "Class.method" name. Each nested class mirrors a service class, and each sign's method part is
 * spelled as that method is, so a caller writes TradeServices.SvrTranFA.updateStatus to reach
 * SvrTranFA's updateStatus.
 */
package site.obvoro.common.trade;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the sales and purchasing module.
 */
public class TradeServices {
    public static class SvrProductionWorkOrder {
        /**
         * Names SvrProductionWorkOrder.updateStatus, which writes the status_ field of the work
         * order head.
         */
        public static final ServiceSign updateStatus = new ServiceSign("SvrProductionWorkOrder.updateStatus");
    }

    public static class SvrTranFA {
        /**
         * Names SvrTranFA.updateStatus, which writes the status_ of a purchase request head.
         */
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranFA.updateStatus");
    }

    public static class SvrTranUA {
        public static final ServiceSign update_status = new ServiceSign("SvrTranUA.update_status");
    }

    public static class SvrTranUB {
        public static final ServiceSign update_status = new ServiceSign("SvrTranUB.update_status");
    }

    public static class TAppTranAG {
        public static final ServiceSign update_status = new ServiceSign("TAppTranAG.update_status");
    }

    public static class TAppTranBC {
        public static final ServiceSign updateStatus1 = new ServiceSign("TAppTranBC.updateStatus1");
    }

    public static class TAppTranDA {
        public static final ServiceSign update_status = new ServiceSign("TAppTranDA.update_status");
    }

    public static class TAppTranOD {
        public static final ServiceSign update_status = new ServiceSign("TAppTranOD.update_status");
    }
}
