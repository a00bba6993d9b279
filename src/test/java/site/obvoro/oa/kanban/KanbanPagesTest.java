/*
 * Drives the kanban pages end to end over real HTTP. Each class run starts an embedded Tomcat
 * through OaServer on a free port, and each test sends requests with java.net.http, then checks
 * bodies, status codes and Location headers. Before each test, CORP's content heads, bodies,
 * devices and UI templates are deleted, along with the Redis kanban keys, so tests do not see each
 * other's data. The page helper builds form posts and the sid cookie, while admin, location and
 * message read the replies. appendContent creates a content whose number later steps put back into
 * URLs, and service posts JSON straight to the services/ path.
 */
package site.obvoro.oa.kanban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;
import site.obvoro.oa.OaServer;
import site.obvoro.oa.TestBase;

/** The kanban pages (K1-K11) through the forms servlet, as a browser asks them. */
class KanbanPagesTest extends TestBase {
    /**
     * A phone browser's User-Agent; the tests expect pages asked with it to give the mobile layout
     * (chunk items, labelled spans) rather than tables.
     */
    private static final String PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) Mobile/15E148";
    private static Tomcat tomcat;
    /**
     * Root URL of the running server, ending in "/", so every path below is relative to it.
     */
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the connector take any free port; the real one is read back from
        // getLocalPort to build base.
        tomcat = OaServer.start(0);
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
    }

    @AfterAll
    static void stop() throws Exception {
        // Runs once after all tests: stop halts the server and destroy releases what it holds.
        tomcat.stop();
        tomcat.destroy();
    }

    @BeforeEach
    void clear() {
        // s_ui_template keys on CorpNo_ while the other tables use corp_no_; only CORP's rows are
        // removed.
        execute("delete from s_advert_content_h where corp_no_=?", CORP);
        execute("delete from s_advert_content_b where corp_no_=?", CORP);
        execute("delete from s_advert_device where corp_no_=?", CORP);
        execute("delete from s_ui_template where CorpNo_=?", CORP);
        // The glob 10[01].* matches keys starting "100." or "101.", the prefixes the reader test
        // uses; KEYS finds them and each one is deleted.
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.keys("10[01].*").forEach(redis::del);
        }
    }

    /** GET (no pairs) or POST of the form pairs, signed in with sid; redirects are not followed. */
    private static HttpResponse<String> page(String sid, String agent, String path, String... pairs) throws Exception {
        // Builds name=value pairs joined by "&". Only values are URL-encoded (UTF-8, space as
        // '+'), and a trailing name without a value is dropped. For example, ("a","x y","b","1")
        // gives a=x+y&b=1.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        // A null agent sends a desktop Linux browser string.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .header("User-Agent", agent == null ? "Mozilla/5.0 (X11; Linux x86_64)" : agent);
        // A null sid sends no cookie at all, which the guest-refusal checks rely on.
        if (sid != null)
            request.header("Cookie", "sid=" + sid);
        // With no pairs the request stays a GET; otherwise the form is POSTed. A default
        // HttpClient does not follow redirects, so Location stays readable.
        if (pairs.length > 0)
            request.header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString()));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String admin(String path, String... pairs) throws Exception {
        return page("sid-admin", null, path, pairs).body();
    }

    /**
     * Answers an empty string when there is no redirect, so equality checks fail with a readable
     * value instead of throwing.
     */
    private static String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse("");
    }

    /**
     * Skips to the end of the opening tag of the div with id message and takes its text up to the
     * next </div>. It expects that div on the page and no nested div inside it.
     */
    private static String message(String html) {
        int start = html.indexOf('>', html.indexOf("<div id=\"message\"")) + 1;
        return html.substring(start, html.indexOf("</div>", start));
    }

    /** Adds a content through the append page; answers its number from the redirect. */
    private static String appendContent(String name, String type) throws Exception {
        // opera=append marks the submit; an empty summary is accepted for type 0.
        HttpResponse<String> response = page("sid-admin", null, "forms/FrmAdvertContent.append", "opera", "append",
                "advert_name_", name, "type_", type, "summary_", "");
        String url = location(response);
        // The page's body becomes the failure message, so a refused append shows its error.
        assertTrue(url.startsWith("FrmAdvertContent.modify?advertNo="), response.body());
        // The number is everything after the first '=' of the redirect URL.
        return url.substring(url.indexOf('=') + 1);
    }

    @Test
    void contentListOnPcAndPhone() throws Exception {
        appendContent("大厅", "0");
        appendContent("车间", "2");
        // The search below also filters on status_ 1, so both contents get that status first; only
        // the name fragment then tells them apart.
        execute("update s_advert_content_h set status_=1 where corp_no_=?", CORP);
        String html = admin("forms/FrmAdvertContent", "submit", "search", "advert_name_", "大", "status_", "1");
        assertTrue(html.contains("<td>大厅</td>") && !html.contains("车间"), html);
        // the search is kept for the user: a later visit still filters by name
        html = admin("forms/FrmAdvertContent");
        assertTrue(html.contains("value=\"大\"") && !html.contains("车间"), html);
        // The phone layout lists chunk items that link to the player's preview and has no table.
        html = page("sid-admin", PHONE, "forms/FrmAdvertContent").body();
        assertTrue(html.contains("class=\"chunkItem\"") && html.contains("FrmKanbanPlayer.preview?advertNo="), html);
        assertFalse(html.contains("<table>"), html);
    }

    @Test
    void contentAppendModifyAndBodies() throws Exception {
        assertEquals("看板名称 不允许为空", message(admin("forms/FrmAdvertContent.append", "opera", "append",
                "advert_name_", "", "type_", "0")));
        String no = appendContent("大厅", "0");
        assertEquals("【大厅】看板名称已经存在，不允许重复登记", message(admin("forms/FrmAdvertContent.append",
                "opera", "append", "advert_name_", "大厅", "type_", "0")));
        // The append's success message appears on the page its redirect leads to.
        assertEquals("新增成功", message(admin("forms/FrmAdvertContent.modify?advertNo=" + no)));

        // Opens the body form by GET first, as a browser would; its output is not checked.
        admin("forms/FrmAdvertContent.appendBody?advertNo=" + no);
        // The two bodies get it_ 1 and 2; each post redirects back to the content's modify page.
        for (String summary : new String[] { "欢迎词", "图片" })
            assertEquals("FrmAdvertContent.modify?advertNo=" + no, location(page("sid-admin", null,
                    "forms/FrmAdvertContent.appendBody", "opera", "appendBody", "advert_no_", no,
                    "media_nature_", "0", "summary_", summary)));
        // Changes body 2: media nature 1, sort 9 and a new summary, all checked on the modify page
        // below.
        HttpResponse<String> response = page("sid-admin", null, "forms/FrmAdvertContent.modifyBody?advertNo=" + no + "&it=2",
                "opera", "modify", "advert_no_", no, "it_", "2", "media_nature_", "1", "sort_", "9", "summary_", "新图片");
        assertEquals("FrmAdvertContent.modify?advertNo=" + no, location(response));

        // the head is saved as the page's script posts it, here by another user
        String head = "{\"head\":{\"advert_no_\":\"" + no + "\",\"old_advert_name_\":\"大厅\",\"advert_name_\":\"前厅\","
                + "\"type_\":\"0\",\"status_\":\"1\",\"play_interval_\":\"8\",\"summary_\":\"\",\"remark_\":\"\"}}";
        // savaData answers JSON, not a page.
        assertEquals("{\"result\":true,\"message\":\"保存成功\"}",
                page("sid-zhang", null, "forms/FrmAdvertContent.savaData", "data", head).body());
        // the page saved again, which still sends the name it opened with
        assertEquals("{\"result\":true,\"message\":\"保存成功\"}",
                page("sid-zhang", null, "forms/FrmAdvertContent.savaData", "data", head).body());
        String html = admin("forms/FrmAdvertContent.modify?advertNo=" + no);
        // The modify success message shows once the page is opened again.
        assertEquals("修改成功", message(html));
        assertTrue(html.contains("value=\"前厅\"") && html.contains("<td>新图片</td>"), html);
        assertTrue(html.contains("<td style=\"text-align:right\">9</td>"), html);
        // The creator stays the admin 10000101, shown by name next to the hidden code, while 张三,
        // who posted the head, also appears on the page.
        assertTrue(html.contains("创建人员</label><input type=\"hidden\" id=\"create_user_\" name=\"create_user_\" "
                + "value=\"10000101\"/><input type=\"text\" value=\"管理员\""), html);
        assertTrue(html.contains("value=\"张三\""), html);
    }

    @Test
    void schemeDataCards() throws Exception {
        String advert = appendContent("广告", "0");
        // A content of type 0 has no data subject config, so the page sends the user back to
        // modify.
        assertEquals("FrmAdvertContent.modify?advertNo=" + advert,
                location(page("sid-admin", null, "forms/FrmAdvertContent.dataSubjectConfig?advertNo=" + advert)));
        // a content turned into a 配置方案 keeps its text rows, which are no cards
        execute("insert into s_advert_content_b (corp_no_,advert_no_,it_,sort_,content_) values (?,?,1,1,'欢迎')", CORP, advert);
        // Type 2 makes it a scheme; the page must still open (status 200) with the text row
        // present.
        execute("update s_advert_content_h set type_=2 where advert_no_=?", advert);
        assertEquals(200, page("sid-admin", null, "forms/FrmAdvertContent.dataSubjectConfig?advertNo=" + advert).statusCode());
        String no = appendContent("方案", "2");
        String html = admin("forms/FrmAdvertContent.dataSubjectConfig?advertNo=" + no);
        assertTrue(html.contains("data-code=\"CardSalesToday\"") && !html.contains("CardStockWarn"), html);
        // With no card chosen, the script is initialised with 0 and null; after two cards are
        // ticked under code=Sales it gets 2 and 2.
        assertTrue(html.contains("initCheckUpdate('" + no + "', 0, null);"), html);
        // ticking and ordering, as js/FrmAdvertContent.js calls them
        for (String card : new String[] { "CardSalesToday", "CardSalesMonth" })
            assertEquals(1, service("SvrAdvertContent.modifyDataCard", "{\"head\":{\"advert_no_\":\"" + no
                    + "\",\"menu_code_\":\"" + card + "\"}}").state());
        // menus_ is the full new order as a comma list of menu codes.
        assertEquals(1, service("SvrAdvertContent.updateDataCardSort", "{\"head\":{\"advert_no_\":\"" + no
                + "\",\"menus_\":\"CardSalesMonth,CardSalesToday\"}}").state());
        html = admin("forms/FrmAdvertContent.dataSubjectConfig?advertNo=" + no + "&code=Sales");
        assertTrue(html.contains("\"CardSalesToday\":1") && html.contains("\"CardSalesTop\":2"), html);
        assertTrue(html.contains("initCheckUpdate('" + no + "', 2, 2);"), html);
        html = admin("forms/FrmAdvertContent.modify?advertNo=" + no);
        // The modify page lists the cards in the saved order, Month before Today.
        assertTrue(html.indexOf("data-code=\"CardSalesMonth\"") < html.indexOf("data-code=\"CardSalesToday\""), html);
        assertTrue(html.contains("initAdvertDataCardDrag('" + no + "');"), html);
    }

    /**
     * Posts raw JSON (no form encoding) to services/name as the admin and parses the reply into a
     * DataSet; the tests expect its state() to be 1 on success.
     */
    private static DataSet service(String name, String json) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "services/" + name)).header("Cookie", "sid=sid-admin")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
        return new DataSet().setJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    void devicesAppendListAndModify() throws Exception {
        // The same pairs are posted twice; the second post tests the duplicate refusal.
        String[] device = { "opera", "append", "device_no_", "TV-1", "device_name_", "大厅屏", "location_", "一楼", "status_", "1", "remark_", "二楼" };
        assertEquals("新增成功", message(admin("forms/FrmAdvertDevice.append", device)));
        // The remark is stored as posted, independent of location_.
        assertEquals("二楼", query("select remark_ from s_advert_device where device_no_='TV-1'").getString("remark_"));
        // the content chooser that the 看板内容 field's link calls is in the pages' script
        assertTrue(page(null, null, "forms/js/base.js").body().contains("function showAdvertContentDialog(field)"));
        assertEquals("【TV-1】设备编号已经存在，不允许重复登记", message(admin("forms/FrmAdvertDevice.append", device)));
        // Searches by a fragment of the location plus status 1; the list shows "name (number)"
        // linking to modify.
        String html = admin("forms/FrmAdvertDevice", "submit", "search", "location_", "一", "status_", "1");
        assertTrue(html.contains("大厅屏 (TV-1)") && html.contains("FrmAdvertDevice.modify?deviceNo=TV-1"), html);
        assertTrue(page("sid-admin", PHONE, "forms/FrmAdvertDevice").body().contains("<label>设备名称：</label><span>大厅屏 (TV-1)"));

        // scale_ is kept last so the next steps can swap its value.
        String[] modify = { "opera", "modify", "device_no_", "TV-1", "device_name_", "大厅屏", "location_", "一楼",
                "status_", "1", "advert_no_", "", "bind_token_", "t-1", "scale_", "1.5" };
        // 1.5 is outside the allowed range. The message is HTML-escaped, so each '<' arrives as
        // &lt;.
        assertEquals("缩放比例的区间是 0 &lt; x &lt;= 1", message(admin("forms/FrmAdvertDevice.modify?deviceNo=TV-1", modify)));
        modify[modify.length - 1] = "0.5";
        assertEquals("FrmAdvertDevice.modify?deviceNo=TV-1",
                location(page("sid-admin", null, "forms/FrmAdvertDevice.modify?deviceNo=TV-1", modify)));
        assertEquals("操作成功", message(admin("forms/FrmAdvertDevice.modify?deviceNo=TV-1")));
        assertEquals("t-1", query("select bind_token_ from s_advert_device where device_no_='TV-1'").getString("bind_token_"));
        // modify[1] is the opera value. Unbinding clears the token but leaves the scale that was
        // just saved.
        modify[1] = "unbind";
        page("sid-admin", null, "forms/FrmAdvertDevice.modify?deviceNo=TV-1", modify);
        DataSet row = query("select bind_token_,scale_ from s_advert_device where device_no_='TV-1'");
        assertEquals("", row.getString("bind_token_"));
        assertEquals(0.5, row.getDouble("scale_"));
    }

    @Test
    void playerPageAndPlayList() throws Exception {
        assertTrue(admin("forms/FrmAdvertPlay").contains("在此进行看板播放，请全屏运行"));
        // An unknown CLIENTID asking for its play list is answered with a true result and
        // registered as a device with the default name checked below.
        String body = admin("forms/FrmAdvertPlay.getPlayList?CLIENTID=PLAYER-7");
        assertTrue(body.startsWith("{\"result\":true"), body);
        assertEquals("新添加设备", query("select device_name_ from s_advert_device where device_no_='PLAYER-7'")
                .getString("device_name_"));
    }

    @Test
    void scanToSetUpKanban() throws Exception {
        String no = appendContent("大厅", "0");
        execute("update s_advert_content_h set status_=1 where advert_no_=?", no);
        // A non-admin scanning a device is sent to WebDefault, and the refusal shows there as the
        // message.
        assertEquals("WebDefault", location(page("sid-zhang", null, "forms/kanban?deviceNo=K-1")));
        assertEquals("仅企业管理员用户才能设置看板", message(page("sid-zhang", null, "forms/WebDefault").body()));
        // The admin gets a link to selectUser carrying the content number, an encoded default
        // deviceName and the device; the link's '&' is HTML-escaped.
        assertTrue(admin("forms/kanban?deviceNo=K-1&deviceType=0")
                .contains("kanban.selectUser?advertNo=" + no + "&amp;deviceName=%E6%9C%AA%E7%9F%A5%E8%AE%BE%E5%A4%87&amp;deviceNo=K-1"));
        String html = admin("forms/kanban.selectUser?advertNo=" + no + "&deviceNo=K-1&deviceName=TV", "submit", "search",
                "SearchText_", "李", "MaxRecord_", "10");
        // Only users matching the search text are listed; 张三 and the admin do not match.
        assertTrue(html.contains("<td>李四</td>") && !html.contains("张三") && !html.contains("管理员</td>"), html);
        // A user whose name holds markup checks that the table escapes it. clear() does not touch
        // s_userinfo, so finally deletes the row even when the check fails.
        execute("insert into s_userinfo (CorpNo_,Code_,Name_,Enabled_) values (?,'10000109','李<i>九</i>',1)", CORP);
        try {
            html = admin("forms/kanban.selectUser?advertNo=" + no + "&deviceNo=K-1&deviceName=TV", "submit", "search",
                    "SearchText_", "李");
            assertTrue(html.contains("<td>李&lt;i&gt;九&lt;/i&gt;</td>"), html);
        } finally {
            execute("delete from s_userinfo where Code_='10000109'");
        }
        // Binding the device to user 10000103 redirects to the device's modify page.
        HttpResponse<String> response = page("sid-admin", null,
                "forms/kanban.bindToken?advertNo=" + no + "&deviceNo=K-1&deviceName=TV&userCode=10000103");
        assertEquals("FrmAdvertDevice.modify?deviceNo=K-1", location(response));
        // Joining center_token on the bound token proves the token belongs to the chosen user and
        // the device points at the content.
        DataSet device = query("select d.advert_no_,t.UserCode_ from s_advert_device d "
                + "inner join center_token t on t.Token_=d.bind_token_ where d.device_no_='K-1'");
        assertEquals(no, device.getString("advert_no_"));
        assertEquals("10000103", device.getString("UserCode_"));
        assertEquals("操作成功，请重启看板设备！", message(admin("forms/FrmAdvertDevice.modify?deviceNo=K-1")));
    }

    @Test
    void kanbanReaderAndRefusals() throws Exception {
        try (Jedis redis = JedisFactory.getJedis()) {
            // The reader answers this Redis hash as a JSON object of its fields.
            redis.hset("101.100001.SvrOrdPanel", "total", "12");
        }
        assertEquals("{\"total\":\"12\"}", admin("forms/FrmKanbanReader?key=101.100001.SvrOrdPanel"));
        // Refusals come back as plain text, not as pages.
        assertEquals("the key can not be empty", admin("forms/FrmKanbanReader"));
        assertEquals("the key isn't a kanban", admin("forms/FrmKanbanReader?key=100.x"));
        // a guest reads none, a user no other corp's
        assertEquals(403, page(null, null, "forms/FrmKanbanReader?key=101.100001.SvrOrdPanel").statusCode());
        // A well-formed key under another corp gets the same refusal as a key that is not a
        // kanban.
        assertEquals("the key isn't a kanban", admin("forms/FrmKanbanReader?key=101.100002.SvrOrdPanel"));

        // A guest asking for a page gets 403 with the expired-login text.
        HttpResponse<String> response = page(null, null, "forms/FrmAdvertContent");
        assertEquals(403, response.statusCode());
        assertEquals("您的登录已失效，请重新登录", response.body());
        // An unknown method of a known form answers 404.
        assertEquals(404, page("sid-admin", null, "forms/FrmAdvertContent.nothing").statusCode());
        // a sid given once is kept as a cookie for the pages' relative links
        response = page(null, null, "forms/WebDefault?sid=sid-admin");
        assertTrue(response.headers().firstValue("Set-Cookie").orElse("").startsWith("sid=sid-admin"));
        // The page's own script is served to a guest.
        assertEquals(200, page(null, null, "forms/js/FrmAdvertContent.js").statusCode());
    }
}
