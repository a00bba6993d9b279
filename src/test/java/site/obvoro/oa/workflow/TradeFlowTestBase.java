/*
 * Sets up the shared fixture for the sales, purchasing and customer-service flow tests. Before
 * each test it clears the workflow, message and bill tables for CORP and seeds customer C001 and
 * supplier S001. Helpers write wf_rule and s_option rows and insert pairs of bills already at
 * status 2. passAndReject drives the common scenario: zhang submits the first bill, li and wang
 * pass it, then zhang submits the second and li rejects it. It checks the bill statuses and the
 * messages along the way.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;

/** The sales, purchasing and customer-service bills' flows, as zhang submits them and li and wang approve them. */
abstract class TradeFlowTestBase extends BillFlowTestBase {

    /**
     * Replaces the base class clear, so a subclass's tables are only emptied if they appear in one
     * of these lists.
     */
    @Override
    @BeforeEach
    void clear() {
        // The first list holds tables keyed by CorpNo_, the second those keyed by corp_no_; a
        // table added to the wrong list makes its delete fail on the column name.
        for (String table : new String[] { "wf_flowh", "wf_flowb", "wf_scheme", "wf_rule", "s_message", "cusinfo",
                "supinfo", "PartInfo", "Dept", "Phr", "TranB2H", "TranB1H", "OrdH", "PurH", "creditlimit_applyh" })
            execute("delete from " + table + " where CorpNo_=?", CORP);
        for (String table : new String[] { "t_tranfa_h", "t_production_work_order_h", "t_customer_complaint_h",
                "t_trana2_change_h", "t_trana2_change_b", "t_tranb1_change_h", "t_tranb1_change_b",
                "t_price_adjust_notice", "p_transport_quote_h" })
            execute("delete from " + table + " where corp_no_=?", CORP);
        // Only these two option codes are removed, so other s_option rows for CORP survive between
        // tests.
        execute("delete from s_option where CorpNo_=? and Code_ in ('CreditLineApproveUser','CusCreditLiit')", CORP);
        // C001's allowance 10000 and receivable 3000 are the figures the BC subject reports; its
        // over-limit amount is derived from them.
        execute("insert into cusinfo (CorpNo_,Code_,ShortName_,AllowAmount_,ARAmount_) values (?,'C001','东方商贸',10000,3000)",
                CORP);
        execute("insert into supinfo (CorpNo_,Code_,ShortName_) values (?,'S001','华东五金')", CORP);
    }

    /**
     * These rules carry no Key_, unlike WorkflowTest's, so they suit rule types that need only a
     * value.
     */
    static void rule(String tb, String schemeCode, int it, String rule, String value) {
        execute("insert into wf_rule (CorpNo_,TB_,SchemeCode_,It_,Rule_,Value_) values (?,?,?,?,?,?)", CORP, tb,
                schemeCode, it, rule, value);
    }

    static void option(String code, String value) {
        execute("insert into s_option (CorpNo_,Code_,Value_) values (?,?,?)", CORP, code, value);
    }

    /** li, then wang, for every bill of the type. */
    static void twoLevels(String tb) {
        rule(tb, "", 1, "WorkflowUser", LI);
        rule(tb, "", 2, "WorkflowUser", WANG);
    }

    /** Two bills sent for approval by zhang: prefix001 and prefix002. */
    static void bills(String table, String prefix) {
        // Snake-case tables such as t_tranfa_h or p_transport_quote_h take the lower-case columns;
        // OrdH or PurH take CorpNo_, TBNo_, Status_ and AppUser_. Both bills start at status 2
        // with zhang as creator.
        String columns = table.matches("[tp]_.*") ? "corp_no_,tb_no_,status_,create_user_" : "CorpNo_,TBNo_,Status_,AppUser_";
        execute("insert into " + table + " (" + columns + ") values (?,?,2,?),(?,?,2,?)", CORP, prefix + "001", ZHANG,
                CORP, prefix + "002", ZHANG);
    }

    /**
     * Prepends the workflow pair to the head pairs; for example, submit(zhang, "DB", "TBNo_",
     * "DB009") calls SvrWorkflow.submit with "workflow", "DB", "TBNo_", "DB009".
     */
    static ServiceSign submit(IHandle handle, String workflow, Object... head) {
        Object[] args = new Object[head.length + 2];
        args[0] = "workflow";
        args[1] = workflow;
        System.arraycopy(head, 0, args, 2, head.length);
        return call(handle, "SvrWorkflow.submit", args);
    }

    /**
     * Submits bill1 (number second) and li and wang pass it; submits bill2 and li rejects it. Checks
     * the bills' statuses and what zhang is told; returns bill1's flow subject.
     */
    String passAndReject(String workflow, String statusSql, String passed, String rejected, Object[] bill1,
            Object[] bill2) {
        // Each head array must start with the number's key, so that the bill number sits at index
        // 1.
        String tbNo1 = (String) bill1[1], tbNo2 = (String) bill2[1];
        ServiceSign svr = submit(zhang, workflow, bill1);
        assertTrue(svr.isOk(), svr.message());
        // li is the first approver, so his newest message is the pending notice that starts with
        // 您有.
        assertTrue(lastMessage(LI).getString("Subject_").startsWith("您有"));
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", tbNo1, "remark", "同意").isOk());
        svr = call(wang, "SvrWorkflow.pass", "tbNo", tbNo1);
        assertTrue(svr.isOk(), svr.message());
        // statusSql holds one %s, which takes the bill number.
        assertEquals(passed, value(String.format(statusSql, tbNo1)));
        assertTrue(lastMessage(ZHANG).getString("Subject_").endsWith("审核结果通知"));

        assertTrue(submit(zhang, workflow, bill2).isOk());
        svr = call(li, "SvrWorkflow.fail", "tbNo", tbNo2, "remark", "价格偏高");
        assertTrue(svr.isOk(), svr.message());
        assertEquals(rejected, value(String.format(statusSql, tbNo2)));
        DataSet message = lastMessage(ZHANG);
        // Subject and content are joined because the rejection wording and the reason may fall in
        // either one.
        String text = message.getString("Subject_") + message.getString("Content_");
        assertTrue(text.contains(tbNo2 + " 已被 李四 拒签") && text.contains("拒签原因：价格偏高"), text);
        // The number goes into the SQL unescaped, so the flow subject can be read only for numbers
        // without quotes.
        return value("select Subject_ from wf_flowh where TBNo_='" + tbNo1 + "'");
    }
}
