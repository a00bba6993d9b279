/*
 * Holds the signs by which callers reach this module's status services; each string is a service
 * class name and its method, as that service declares them.
 */
package site.obvoro.common.crm;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the customer module.
 */
public class CrmServices {
    public static class SvrCreditLimitApply {
        public static final ServiceSign updateStatus = new ServiceSign("SvrCreditLimitApply.updateStatus");
    }

    public static class SvrTranKS {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranKS.updateStatus");
    }
}
