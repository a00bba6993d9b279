/*
 * Holds the service signs callers use to reach the quality services by a "Class.method" name; each
 * nested class mirrors a service class, so SvrTranBH.updateStatus names the updateStatus method of
 * SvrTranBH.
 */
package site.obvoro.common.qcManage;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the quality module.
 */
public class QCManageServices {
    public static class SvrPrototypeInspectionReport {
        public static final ServiceSign updateStatus = new ServiceSign("SvrPrototypeInspectionReport.updateStatus");
    }

    public static class SvrTranBH {
        public static final ServiceSign updateStatus = new ServiceSign("SvrTranBH.updateStatus");
    }
}
