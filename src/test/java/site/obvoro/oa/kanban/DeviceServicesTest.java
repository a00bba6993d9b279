package site.obvoro.oa.kanban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import site.obvoro.oa.TestBase;

/** The kanban device services (K6-K9, K13). */
class DeviceServicesTest extends TestBase {
    private final IHandle admin = admin();

    @BeforeEach
    void clear() {
        execute("delete from s_advert_content_h where corp_no_=?", CORP);
        execute("delete from s_advert_content_b where corp_no_=?", CORP);
        execute("delete from s_advert_device where corp_no_=?", CORP);
    }

    private void append(String no, String name, String location) {
        assertTrue(call(admin, "SvrAdvertDevice.append", "device_no_", no, "device_name_", name, "location_", location,
                "status_", 1).isOk());
    }

    @Test
    void appendSearchAndModify() throws Exception {
        append("D-1", "前台", "一楼大厅");
        append("D-2", "车间", "二楼");
        assertEquals("【D-1】设备编号已经存在，不允许重复登记",
                call(admin, "SvrAdvertDevice.append", "device_no_", "D-1", "device_name_", "x", "location_", "x",
                        "status_", 1).message());
        assertEquals("设备名称 不允许为空",
                call(admin, "SvrAdvertDevice.append", "device_no_", "D-3", "location_", "x", "status_", 1).message());
        DataSet found = call(admin, "SvrAdvertDevice.search", "location_", "楼大").getDataOutElseThrow();
        assertEquals(1, found.size());
        assertEquals("D-1", found.getString("device_no_"));

        String advert = call(admin, "SvrAdvertContent.append", "advert_name_", "大厅", "type_", 0).dataOut()
                .getString("advert_no_");
        assertEquals("缩放比例的区间是 0 < x <= 1", call(admin, "SvrAdvertDevice.modify", "device_no_", "D-1",
                "device_name_", "前台", "location_", "一楼", "status_", 1, "scale_", 1.5).message());
        assertTrue(call(admin, "SvrAdvertDevice.modify", "device_no_", "D-1", "device_name_", "前台", "location_", "一楼",
                "status_", 1, "scale_", 0.5, "advert_no_", advert).isOk());
        assertEquals("D-1", call(admin, "SvrAdvertContent.download", "advert_no_", advert).dataOut().head()
                .getString("device_no_"));
        assertEquals("大厅", call(admin, "SvrAdvertDevice.search").dataOut().records().stream()
                .filter(row -> row.getString("device_no_").equals("D-1")).findFirst().get().getString("advert_name_"));
    }

    @Test
    void playListRegistersAnUnknownDevice() throws Exception {
        assertEquals(0, call(admin, "SvrAdvertDevice.getPlayList", "device_no_", "P-1").getDataOutElseThrow().size());
        DataSet device = call(admin, "SvrAdvertDevice.download", "device_no_", "P-1").getDataOutElseThrow();
        assertEquals("新添加设备", device.getString("device_name_"));
        assertEquals("sid-admin", device.getString("bind_token_"));

        String advert = call(admin, "SvrAdvertContent.append", "advert_name_", "大厅", "type_", 0).dataOut()
                .getString("advert_no_");
        execute("update s_advert_content_h set status_=1 where advert_no_=?", advert);
        call(admin, "SvrAdvertContent.appendBody", "advert_no_", advert, "media_nature_", 0, "content_", "a");
        call(admin, "SvrAdvertContent.appendBody", "advert_no_", advert, "media_nature_", 0, "content_", "b");
        execute("update s_advert_device set status_=1, advert_no_=? where device_no_='P-1'", advert);
        DataSet list = call(admin, "SvrAdvertDevice.getPlayList", "device_no_", "P-1").getDataOutElseThrow();
        assertEquals(2, list.size());
        assertEquals("大厅", list.head().getString("advert_name_"));
        DataSet isDevice = call(admin, "SvrAdvertDevice.getIsDevice", "device_no_", "P-1").getDataOutElseThrow();
        assertEquals(1, isDevice.head().getInt("device_status_"));
        assertEquals(2, isDevice.size());
        assertEquals("P-9 看板设备不存在", call(admin, "SvrAdvertDevice.getIsDevice", "device_no_", "P-9").message());
    }

    @Test
    void bindTokenOfAGuestDevice() throws Exception {
        IHandle guest = signIn(null);
        append("T-1", "前台", "一楼");
        assertEquals("看板设备未绑定Token", call(guest, "SvrAdvertDevice.getDeviceBindToken", "device_no_", "T-0").message());
        assertEquals("看板设备未绑定Token", call(guest, "SvrAdvertDevice.getDeviceBindToken", "device_no_", "T-1").message());
        execute("update s_advert_device set bind_token_='sid-zhang' where device_no_='T-1'");
        DataSet valid = call(guest, "SvrAdvertDevice.getDeviceBindToken", "device_no_", "T-1").getDataOutElseThrow();
        assertEquals("看板设备绑定Token有效", valid.message());
        assertEquals("sid-zhang", valid.head().getString("token_"));
        execute("update s_advert_device set bind_token_='gone' where device_no_='T-1'");
        assertEquals("看板设备绑定Token失效", call(guest, "SvrAdvertDevice.getDeviceBindToken", "device_no_", "T-1").message());
        // other functions need a signed-in user
        assertEquals("您的登录已失效，请重新登录", call(guest, "SvrAdvertDevice.search").message());
    }
}
