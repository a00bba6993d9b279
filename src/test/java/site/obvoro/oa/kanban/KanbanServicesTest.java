/*
 * Calls the kanban content services in process, through TestBase's call helper, as the admin
 * handle. The tests check ServiceSign results, messages and returned DataSets, and use SQL where a
 * service returns nothing to check. Before each test, CORP's content heads, bodies and devices are
 * deleted, and menus CardA to CardC are ensured so data-card tests can tick them. append creates a
 * content and answers its number for the later calls.
 */
package site.obvoro.oa.kanban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;
import site.obvoro.oa.TestBase;
import site.obvoro.oa.kanban.services.SvrAdvertContent;

/** The kanban content services (K2-K5, K13, K14). */
class KanbanServicesTest extends TestBase {
    private final IHandle admin = admin();

    @BeforeEach
    void clear() {
        execute("delete from s_advert_content_h where corp_no_=?", CORP);
        execute("delete from s_advert_content_b where corp_no_=?", CORP);
        execute("delete from s_advert_device where corp_no_=?", CORP);
        // insert ignore keeps menu rows already there, so repeated runs do not fail on duplicates;
        // the menus are never deleted.
        execute("insert ignore into s_menus (code_,name_,module_) values ('CardA','卡片A','M1'),('CardB','卡片B','M1'),('CardC','卡片C','M1')");
    }

    private String append(String name, int type, String summary) {
        ServiceSign svr = call(admin, "SvrAdvertContent.append", "advert_name_", name, "type_", type, "summary_", summary);
        // The service's message is shown if the append fails.
        assertTrue(svr.isOk(), svr.message());
        return svr.dataOut().getString("advert_no_");
    }

    @Test
    void appendNumbersByDateAndRefusesMistakes() {
        String first = append("大厅", 0, "");
        // Numbers are the day as yyyyMMdd followed by a five-digit count; in the cleared table the
        // first is 00001.
        assertEquals(new Datetime().format("yyyyMMdd") + "00001", first);
        // The next number is the previous one plus one, compared as a long.
        assertEquals(String.valueOf(Long.parseLong(first) + 1), append("车间", 1, "FrmPanel"));
        assertEquals("【大厅】看板名称已经存在，不允许重复登记", call(admin, "SvrAdvertContent.append", "advert_name_", "大厅").message());
        // Type 1 requires a summary, as the FrmPanel passed above shows.
        assertEquals("内容类型为【看板】时\"摘要\"不允许为空",
                call(admin, "SvrAdvertContent.append", "advert_name_", "仓库", "type_", 1).message());
        assertEquals("看板名称 不允许为空", call(admin, "SvrAdvertContent.append", "type_", 0).message());
    }

    @Test
    void modifyAndBodies() throws Exception {
        String no = append("大厅", 0, "");
        append("车间", 0, "");
        // Renaming to a name another content already has is refused.
        ServiceSign svr = call(admin, "SvrAdvertContent.modify", "advert_no_", no, "advert_name_", "车间",
                "old_advert_name_", "大厅", "status_", 1, "type_", 0);
        assertEquals("【车间】看板名称已经存在，修改失败", svr.message());
        assertTrue(call(admin, "SvrAdvertContent.modify", "advert_no_", no, "advert_name_", "前厅",
                "old_advert_name_", "大厅", "status_", 1, "type_", 0, "play_interval_", 8).isOk());

        assertTrue(call(admin, "SvrAdvertContent.appendBody", "advert_no_", no, "media_nature_", 0, "content_", "欢迎").isOk());
        assertTrue(call(admin, "SvrAdvertContent.appendBody", "advert_no_", no, "media_nature_", 1, "pic_", "a.png").isOk());
        // Body 2 moves to sort 5, so the next body appended takes sort 6.
        assertTrue(call(admin, "SvrAdvertContent.modifyBody", "advert_no_", no, "it_", 2, "sort_", 5,
                "media_nature_", 1, "pic_", "b.png").isOk());
        // it_ and sort_ each continue from their own maximum
        assertTrue(call(admin, "SvrAdvertContent.appendBody", "advert_no_", no, "media_nature_", 2, "video_", "c.mp4").isOk());
        // The body appended after the change has it_ 3 and sort 6.
        DataSet body = call(admin, "SvrAdvertContent.downloadBody", "advert_no_", no, "it_", 3).getDataOutElseThrow();
        assertEquals(6, body.getInt("sort_"));
        // A missing body's message is the content number, the it_ asked for and the not-found
        // text, joined by '-'.
        assertEquals(no + "-9-记录不存在", call(admin, "SvrAdvertContent.downloadBody", "advert_no_", no, "it_", 9).message());

        DataSet dataOut = call(admin, "SvrAdvertContent.download", "advert_no_", no).getDataOutElseThrow();
        // download reports the current name as old_advert_name_ and resolves the creator's code to
        // a name.
        assertEquals("前厅", dataOut.head().getString("old_advert_name_"));
        assertEquals("管理员", dataOut.head().getString("create_name_"));
        assertEquals(8, dataOut.head().getInt("play_interval_"));
        // The second record is body 2, whose picture was changed to b.png.
        assertEquals("b.png", dataOut.records().get(1).getString("pic_"));
    }

    @Test
    void dataCardsToggleAndSort() throws Exception {
        String no = append("方案", 2, "");
        // Ticking a card adds a body row whose content_ is the menu code.
        assertTrue(call(admin, "SvrAdvertContent.modifyDataCard", "advert_no_", no, "menu_code_", "CardA").isOk());
        assertTrue(call(admin, "SvrAdvertContent.modifyDataCard", "advert_no_", no, "menu_code_", "CardB").isOk());
        // A code absent from s_menus is refused.
        assertEquals("不存在菜单代码为CardZ的数据元素！",
                call(admin, "SvrAdvertContent.modifyDataCard", "advert_no_", no, "menu_code_", "CardZ").message());
        assertTrue(call(admin, "SvrAdvertContent.updateDataCardSort", "advert_no_", no, "menus_", "CardB,CardA").isOk());
        DataSet cards = call(admin, "SvrAdvertContent.download", "advert_no_", no).getDataOutElseThrow();
        assertEquals("CardB", cards.records().get(0).getString("content_"));
        // ticking a chosen card again removes it
        assertTrue(call(admin, "SvrAdvertContent.modifyDataCard", "advert_no_", no, "menu_code_", "CardB").isOk());
        assertEquals(1, call(admin, "SvrAdvertContent.download", "advert_no_", no).dataOut().size());
        // A reorder naming an unknown card fails.
        assertFalse(call(admin, "SvrAdvertContent.updateDataCardSort", "advert_no_", no, "menus_", "CardA,CardZ").isOk());
        // a card added after another was removed, and one left out of a reorder, keep an it_ of their own
        for (String card : new String[] { "CardB", "CardC", "CardA", "CardA" })
            assertTrue(call(admin, "SvrAdvertContent.modifyDataCard", "advert_no_", no, "menu_code_", card).isOk());
        String its = "select group_concat(it_ order by it_) as its from s_advert_content_b where advert_no_='" + no + "'";
        // B, C and A remain after the toggles, with it_ 2, 3 and 4.
        assertEquals("2,3,4", query(its).getString("its"));
        assertTrue(call(admin, "SvrAdvertContent.updateDataCardSort", "advert_no_", no, "menus_", "CardC,CardA").isOk());
        // After a reorder that leaves B out, the three rows hold it_ 0, 1 and 2, with no gap or
        // clash.
        assertEquals("0,1,2", query(its).getString("its"));
    }

    @Test
    void playerLists() throws Exception {
        String advert = append("广告甲", 0, "");
        String empty = append("广告乙", 0, "");
        String kanban = append("看板丙", 1, "FrmPanel");
        for (String no : new String[] { advert, empty, kanban })
            execute("update s_advert_content_h set status_=1 where advert_no_=?", no);
        // Only the first content gets a body; the second stays empty.
        call(admin, "SvrAdvertContent.appendBody", "advert_no_", advert, "media_nature_", 0, "content_", "hi");

        DataSet list = call(admin, "SvrAdvertContent.kanbanList").getDataOutElseThrow();
        // Of the three enabled contents, the type 0 one without bodies is left out of kanbanList.
        assertEquals(2, list.size());
        assertFalse(list.locate("advert_no_", empty));
        // getAdvertContentList keeps all three, the empty one included.
        assertEquals(3, call(admin, "SvrAdvertContent.getAdvertContentList").dataOut().size());

        execute("update s_advert_content_h set status_=0 where advert_no_=?", advert);
        // With the content disabled, getAdvertContentBody gives nothing, while
        // getAdvertContentBodyAll still gives its one body.
        assertEquals(0, call(admin, "SvrAdvertContent.getAdvertContentBody", "advert_no_", advert).dataOut().size());
        assertEquals(1, call(admin, "SvrAdvertContent.getAdvertContentBodyAll", "advert_no_", advert).dataOut().size());
    }

    @Test
    void registerDeviceTakesOrCreatesTheUsersToken() throws Exception {
        String no = append("大厅", 1, "FrmPanel");
        // Removes tokens on these machine codes so the first registration has none to reuse.
        execute("delete from center_token where MachineCode_ in ('K-1','K-2')");
        assertTrue(call(admin, "SvrAdvertContent.registerDevice", "advert_no_", no, "user_code_", "10000102",
                "device_no_", "K-1", "device_name_", "前台").isOk());
        DataSet device = call(admin, "SvrAdvertDevice.download", "device_no_", "K-1").getDataOutElseThrow();
        String token = device.getString("bind_token_");
        // Registration enables the device and points it at the content, shown by name.
        assertEquals(1, device.getInt("status_"));
        assertEquals("大厅", device.getString("advert_no__name"));
        // a second scan keeps the device's name and reuses the user's token on that machine
        assertTrue(call(admin, "SvrAdvertContent.registerDevice", "advert_no_", no, "user_code_", "10000102",
                "device_no_", "K-1", "device_name_", "别名").isOk());
        device = call(admin, "SvrAdvertDevice.download", "device_no_", "K-1").getDataOutElseThrow();
        assertEquals(token, device.getString("bind_token_"));
        assertEquals("前台", device.getString("device_name_"));
        // A registration without a user code is refused.
        assertEquals("授权用户代码 不允许为空",
                call(admin, "SvrAdvertContent.registerDevice", "advert_no_", no, "device_no_", "K-2").message());
    }

    @Test
    void mainPrintsTheRegistrySource() {
        // System.out is swapped for a buffer and restored in finally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            SvrAdvertContent.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        // main prints a registry class with one ServiceSign constant per service, each with its
        // doc comment.
        assertTrue(text.contains("public static class SvrAdvertContent {"), text);
        assertTrue(text.contains("public static final ServiceSign search = new ServiceSign(\"SvrAdvertContent.search\");"));
        assertTrue(text.contains("/** 修改数据元素配置 */"));
    }
}
