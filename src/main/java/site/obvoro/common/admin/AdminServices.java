/*
 * Holds the signs by which callers name the service functions of the admin module and the central
 * server, grouped in nested classes named after the serving class. Each constant is a ServiceSign
 * built from the text "Class.function", whose first part repeats the name of the nested class that
 * holds it. A caller therefore writes, for example, AdminServices.SvrAdvertDevice.search. The
 * classes hold no state and no logic beyond these constants.
 */
package site.obvoro.common.admin;

import cn.cerc.mis.client.ServiceSign;

/**
 * The service functions of the admin module and of the central server.
 */
public class AdminServices {

    /**
     * Functions on 看板内容: the first group works on the heads, and those ending in Body work on the
     * lines; keep each text equal to the serving function's name, since the sign carries only that
     * text.
     */
    public static class SvrAdvertContent {
        public static final ServiceSign search = new ServiceSign("SvrAdvertContent.search");
        public static final ServiceSign searchByUncond = new ServiceSign("SvrAdvertContent.searchByUncond");
        public static final ServiceSign append = new ServiceSign("SvrAdvertContent.append");
        public static final ServiceSign download = new ServiceSign("SvrAdvertContent.download");
        public static final ServiceSign modify = new ServiceSign("SvrAdvertContent.modify");
        public static final ServiceSign updateDeviceNo = new ServiceSign("SvrAdvertContent.updateDeviceNo");
        public static final ServiceSign getAdvertContentBody = new ServiceSign("SvrAdvertContent.getAdvertContentBody");
        public static final ServiceSign getAdvertContentBodyAll = new ServiceSign(
                "SvrAdvertContent.getAdvertContentBodyAll");
        public static final ServiceSign registerDevice = new ServiceSign("SvrAdvertContent.registerDevice");
        public static final ServiceSign downloadBody = new ServiceSign("SvrAdvertContent.downloadBody");
        public static final ServiceSign appendBody = new ServiceSign("SvrAdvertContent.appendBody");
        public static final ServiceSign modifyBody = new ServiceSign("SvrAdvertContent.modifyBody");
    }

    /**
     * Functions on 看板设备, the players that AdvertDeviceEntity maps, each named by the same
     * Class.function pattern.
     */
    public static class SvrAdvertDevice {
        public static final ServiceSign search = new ServiceSign("SvrAdvertDevice.search");
        public static final ServiceSign append = new ServiceSign("SvrAdvertDevice.append");
        public static final ServiceSign download = new ServiceSign("SvrAdvertDevice.download");
        public static final ServiceSign modify = new ServiceSign("SvrAdvertDevice.modify");
        public static final ServiceSign getPlayList = new ServiceSign("SvrAdvertDevice.getPlayList");
    }

    /**
     * Two functions of TAppOurInfo, one reading and one adding a token, named by text as the
     * others are.
     */
    public static class TAppOurInfo {
        public static final ServiceSign downloadERPToken = new ServiceSign("TAppOurInfo.downloadERPToken");
        public static final ServiceSign appendERPToken = new ServiceSign("TAppOurInfo.appendERPToken");
    }

    /**
     * TAppCurrentUser, TAppUserInfo, SvrDataSubject, SvrAddressBook and SvrDataCardBase each carry
     * a single function here; a further function of one of them gets its own constant in the same
     * nested class.
     */
    public static class TAppCurrentUser {
        public static final ServiceSign getByToken = new ServiceSign("TAppCurrentUser.getByToken");
    }

    public static class TAppUserInfo {
        public static final ServiceSign listUsers = new ServiceSign("TAppUserInfo.listUsers");
    }

    public static class SvrDataSubject {
        public static final ServiceSign module = new ServiceSign("SvrDataSubject.module");
    }

    public static class SvrAddressBook {
        public static final ServiceSign search = new ServiceSign("SvrAddressBook.search");
    }

    public static class SvrDataCardBase {
        public static final ServiceSign search = new ServiceSign("SvrDataCardBase.search");
    }
}
