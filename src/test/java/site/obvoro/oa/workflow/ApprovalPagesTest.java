/*
 * Checks the approver's page FrmMyWorkFlow over HTTP against an embedded Tomcat, whose base URL
 * here already ends in forms/. Tests write ERP flows straight into wf_flowh and wf_flowb through
 * flow, optionally carrying bill JSON built by data. They then open the list and detail pages as
 * different users and post pass or fail. Each test starts with CORP's flow heads, flow lines and
 * messages deleted.
 */
package site.obvoro.oa.workflow;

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

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import site.obvoro.oa.OaServer;
import site.obvoro.oa.TestBase;

/** The approver's page FrmMyWorkFlow, and the ApprovalsParser of each bill type on it (P-xx). */
class ApprovalPagesTest extends TestBase {
    private static final String PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) Mobile/15E148";
    /**
     * ZHANG is the applicant (AppUser_) of every flow written below.
     */
    private static final String ZHANG = "10000102", LI = "10000103", WANG = "10000104";
    private static Tomcat tomcat;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        tomcat = OaServer.start(0);
        // Paths in the tests are relative to forms/.
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/forms/";
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @BeforeEach
    void clear() {
        for (String table : new String[] { "wf_flowh", "wf_flowb", "s_message" })
            execute("delete from " + table + " where CorpNo_=?", CORP);
    }

    /** GET (no pairs) or POST of the form pairs, as the user of sid; redirects are not followed. */
    private static HttpResponse<String> page(String sid, String agent, String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Cookie", "sid=" + sid)
                .header("User-Agent", agent == null ? "Mozilla/5.0 (X11; Linux x86_64)" : agent);
        if (pairs.length > 0)
            request.header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString()));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** An ERP flow of the bill, as the ERP leaves it: its approvers' steps in order, the first one open. */
    private static void flow(String tbNo, String tb, int status, String data, String... approvers) {
        // Every head is an ERP flow with remark 急件 and a subject of its type plus a fixed text;
        // the line inserts copy CorpNo_ and UID_ from it, so the head must come first.
        execute("insert into wf_flowh (CorpNo_,TBNo_,TB_,IsERP_,Subject_,Remark_,Data_,Status_,AppUser_) "
                + "values (?,?,?,1,?,'急件',?,?,?)", CORP, tbNo, tb, tb + " 待审单据", data, status, ZHANG);
        // Steps get It_ 1, 2, 3 in approver order; Type_ is 0 for ZHANG and 1 for others, and
        // IsSubCheck_ is true only on step 1.
        for (int i = 0; i < approvers.length; i++)
            execute("insert into wf_flowb (CorpNo_,HUID_,TBNo_,It_,Type_,FlowUser_,IsSubCheck_) select CorpNo_,UID_,TBNo_,?,?,?,? "
                    + "from wf_flowh where CorpNo_=? and TBNo_=?", i + 1, approvers[i].equals(ZHANG) ? 0 : 1,
                    approvers[i], i == 0, CORP, tbNo);
    }

    /** A submitted header with the field and three lines with the column, Type_, Status_ and the summed fields. */
    private static String data(String tbNo, String field, String column) {
        // Three lines with It_ 1 to 3, the column as column1 to column3, Type_ 0, 1, -1 and
        // Status_ -1, 0, 1. Num_ sums to 6, Days to 1.5 (0.5 × 3) and the amounts to 120.75 (100.5
        // + 20 + 0.25), the totals the parser test expects.
        DataSet lines = new DataSet();
        double[] amounts = { 100.5, 20, 0.25 };
        for (int i = 0; i < 3; i++)
            lines.append().setValue("It_", i + 1).setValue(column, column + (i + 1)).setValue("Type_", new int[] { 0, 1, -1 }[i])
                    .setValue("Status_", i - 1).setValue("Num_", i + 1).setValue("Days", 0.5).setValue("OriAmount_", amounts[i])
                    .setValue("OriAmount", amounts[i]).setValue("TaxAmount", amounts[i]);
        // The head holds the bill number, a date-time that pages show as the date alone, the
        // field's value as field plus 值, and the lines as a JSON string in tranB.
        return DataRow.of("TBNo_", tbNo, "TBDate_", "2024-03-05 10:20:30", field, field + "值", "tranB", lines.json()).json();
    }

    @Test
    void passRejectAndTheNoticeLink() throws Exception {
        // OD001 is approved by LI, then WANG, then ZHANG.
        flow("OD001", "OD", 0, data("OD001", "SellOrdNo_", "CusModle_"), LI, WANG, ZHANG);
        flow("ZZ002", "ZZ", 0, null, LI);
        flow("OD003", "OD", 2, null, LI); // rejected: its step was left open
        String html = page("sid-li", null, "FrmMyWorkFlow").body();
        assertTrue(html.contains("FrmMyWorkFlow.detail?tbNo=OD001") && html.contains("ZZ002"), html);
        assertFalse(html.contains("OD003"), html);

        // a type without a parser shows the flow's subject and remark
        html = page("sid-li", null, "FrmMyWorkFlow.detail?tbNo=ZZ002").body();
        assertTrue(html.contains("<p>主题：ZZ 待审单据</p>") && html.contains("value=\"急件\" readonly"), html);
        // Failing redirects to the list; the stored check remark ends with the posted text.
        HttpResponse<String> response = page("sid-li", null, "FrmMyWorkFlow.detail?tbNo=ZZ002", "opera", "fail",
                "remark", "价格偏高");
        assertEquals("FrmMyWorkFlow", response.headers().firstValue("Location").orElse(""), response.body());
        assertTrue(query("select CheckRemark_ from wf_flowb where TBNo_='ZZ002'").getString("CheckRemark_").endsWith("价格偏高"));

        page("sid-li", null, "FrmMyWorkFlow.detail?tbNo=OD001", "opera", "pass", "remark", "同意");
        assertTrue(page("sid-li", null, "FrmMyWorkFlow").body().contains("单据 OD001 已签核通过"));
        // 王五 had no open step until 李四 passed
        html = page("sid-wang", null, "FrmMyWorkFlow.detail?tbNo=OD001").body();
        assertTrue(html.contains("name=\"opera\" value=\"pass\""), html);
        page("sid-wang", null, "FrmMyWorkFlow.detail?tbNo=OD001", "opera", "pass", "remark", "好");
        // Ordered by number, OD001 comes first with status 1 after two passes, and ZZ002 follows
        // with status 2 after the fail.
        DataSet flows = query("select TBNo_,Status_ from wf_flowh where TBNo_ in ('OD001','ZZ002') order by TBNo_");
        assertEquals(1, flows.getInt("Status_"));
        assertEquals(2, flows.records().get(1).getInt("Status_"));

        // ZHANG is sent a message whose link, the href just before the bill number's text, opens
        // the detail page.
        String notice = query("select Content_ from s_message where UserCode_='" + ZHANG + "'").getString("Content_");
        String link = notice.substring(notice.indexOf("href=\"") + 6, notice.indexOf("\">OD001"));
        html = page("sid-zhang", null, link).body();
        assertTrue(html.contains("value=\"SellOrdNo_值\" readonly") && html.contains("签核状态：核准"), html);
        // Opened by the applicant through the link, the page is read-only: no pass or fail form.
        assertFalse(html.contains("name=\"opera\""), html);
    }

    @Test
    void eachParsersHeadGridAndTotals() throws Exception {
        // Each entry is: type code, head field, its label, line column, column header, then
        // optionally a total's label and value.
        String[] types = { "AA GPPo_ 原始订单 PurNo_ 采购单号 金额合计 120.75", "AK InvCusName 发票客户 WHName 库名 数量合计 6",
                "BC ManageNo_ 管理编号 OrdNo_ 订单单号 数量合计 6", "CB CashDate_ 兑票日期 CPNo_ 结帐单号 原币合计 120.75",
                "CC CusName 客户名称 CusModle_ 客户料号", "DC MangerNo_ 管理编号 WHCode_ 库别 原币合计 120.75",
                "ER SubstituteName 请假代理 TypeName 假别 合计天数 1.5", "ES Month_ 薪资年月 ColumnName_ 项目名称",
                "FA MrpNo_ 申购批次 MakeNo_ 制令单号 原币合计 120.75", "FB PurTB_ 采购单别 WHName 库别名称 数量合计 6",
                "HA UpdateUser_ 更新人员 JCName 奖惩名称", "HB FriendCorp_ 友厂代码 NDeptName 新部门名称",
                "JM ManageNo_ 管理编号 MakeNo_ 制令单号 数量合计 6", "LA Substitute_ 请假代理 Duty_ 职务",
                "LB Cause_ 备注信息 LANo_ 请假单号", "LD TypeName 考勤班次 WorkName 班次名称",
                "OD SellOrdNo_ 客户单号 CusModle_ 客户料号 含税合计 120.75", "OV TypeName 考勤类别 LineName 班组名称",
                "TE ReasonName 异动原因 Remark_ 备注", "TF Remark_ 备注信息 IDCode_ 身份证号", "UD PurNO_ 采购单号 PurIt_ 采序",
                "UO OrdNo_ 订单单号 CusModle_ 客户料号", "UR ReqNo_ 请购单号 Renark_ 备注" };
        for (String type : types) {
            String[] item = type.split(" ");
            String tbNo = item[0] + "001";
            flow(tbNo, item[0], 0, data(tbNo, item[1], item[3]), LI);
            String html = page("sid-li", null, "FrmMyWorkFlow.detail?tbNo=" + tbNo).body();
            // %1$s reuses the field name for id, name and value; the head's date shows without its
            // time.
            assertTrue(html.contains(String.format("<label for=\"%s\">%s</label><input type=\"text\" id=\"%1$s\" name=\"%1$s\" value=\"%1$s值\" readonly/>",
                    item[1], item[2])) && html.contains("value=\"2024-03-05\" readonly"), tbNo + html);
            // The grid has the column's header, and the third line's cell ends in 3.
            assertTrue(html.contains("<th>" + item[4] + "</th>") && html.contains(">" + item[3] + "3</td>"), tbNo + html);
            // Only types with a total (seven items) show the totals block.
            assertEquals(item.length > 5, html.contains("数据合计"), tbNo + html);
            if (item.length > 5)
                assertTrue(html.contains(item[5] + "：<strong>" + item[6] + "</strong>"), tbNo + html);
        }
    }

    @Test
    void phoneTextOfALineIsEscaped() throws Exception {
        DataSet lines = new DataSet();
        lines.append().setValue("It_", 1).setValue("PartCode_", "P<1>").setValue("Desc_", "<i>螺栓</i>").setValue("Spec_", "M6");
        flow("FA001", "FA", 0, DataRow.of("TBNo_", "FA001", "tranB", lines.json()).json(), LI);
        String html = page("sid-li", PHONE, "FrmMyWorkFlow.detail?tbNo=FA001").body();
        // On a phone a line shows as description, spec and part code in parentheses, each escaped.
        assertTrue(html.contains("<strong>&lt;i&gt;螺栓&lt;/i&gt; M6(P&lt;1&gt;)</strong>"), html);
    }

    @Test
    void personnelChangeRulesAndPhoneLines() throws Exception {
        flow("TF001", "TF", 0, data("TF001", "Remark_", "Name_"), LI);
        String html = page("sid-li", null, "FrmMyWorkFlow.detail?tbNo=TF001").body();
        // Type_ 0 is the original record, any other an alteration; Status_ -1, 0 and else
        assertTrue(html.matches("(?s).*<td>原记录</td>.*<td>更改</td>.*<td>更改</td>.*"), html);
        // Status_ -1, 0 and 1 give the three personnel types in that order.
        assertTrue(html.matches("(?s).*人员类别：临时员工.*人员类别：试用员工.*人员类别：正式员工.*"), html);
        // Some rows start hidden and are expanded by the user.
        assertTrue(html.contains("<tr class=\"expender\" style=\"display:none\">"), html);

        html = page("sid-li", PHONE, "FrmMyWorkFlow.detail?tbNo=TF001").body();
        // The phone layout shows each line's number, column value and record kind as spans.
        assertTrue(html.contains("<span><strong>1.</strong></span><span><strong>Name_1()</strong></span><span><strong> 原记录</strong></span>"), html);
        assertTrue(html.contains("<table class=\"line\"><tr><td>部门名称</td>")
                && html.contains("<table class=\"line expender\" style=\"display:none\"><tr><td>考勤班次</td>"), html);
        // The phone layout uses label tables and no header cells.
        assertFalse(html.contains("<th>"), html);
    }
}
