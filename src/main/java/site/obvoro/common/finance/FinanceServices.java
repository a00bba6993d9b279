/*
 * Holds the signs by which callers reach the finance module's status services, one nested class
 * per service. Each string is the service class name and its method name, spelled as that service
 * declares it. Most use updateStatus, while SvrChargeReimbursed, SvrChargeTranBU, SvrWareTranFB
 * and the three TApp services use update_status, so renaming either side leaves the two spellings
 * apart.
 */
package site.obvoro.common.finance;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the finance module.
 */
public class FinanceServices {
    public static class SvrAPCashApply {
        public static final ServiceSign updateStatus = new ServiceSign("SvrAPCashApply.updateStatus");
    }

    public static class SvrChargeReimbursed {
        public static final ServiceSign update_status = new ServiceSign("SvrChargeReimbursed.update_status");
    }

    public static class SvrChargeTranBU {
        public static final ServiceSign update_status = new ServiceSign("SvrChargeTranBU.update_status");
    }

    public static class SvrTranCPBill {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranCPBill.updateStatus");
    }

    public static class SvrTranCPInvoice {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranCPInvoice.updateStatus");
    }

    public static class SvrTranCRBill {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranCRBill.updateStatus");
    }

    public static class SvrTranCRInvoice {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranCRInvoice.updateStatus");
    }

    public static class SvrWareTranFB {
        public static final ServiceSign update_status = new ServiceSign("SvrWareTranFB.update_status");
    }

    public static class TAppTranAP {
        public static final ServiceSign update_status = new ServiceSign("TAppTranAP.update_status");
    }

    public static class TAppTranAR {
        public static final ServiceSign update_status = new ServiceSign("TAppTranAR.update_status");
    }

    /**
     * TAppTranFY has one sign that serves the fee bill and both kinds of adjustment bill, because
     * they share APDeptH.
     */
    public static class TAppTranFY {
        public static final ServiceSign update_status = new ServiceSign("TAppTranFY.update_status");
    }
}
