/*
 * Shared setup and steps for workflow tests of one bill type driven through SvrWorkflow by three
 * signed-in users: zhang submits, li approves at level 1 and wang at level 2. Before each test,
 * clear wipes this corp's workflow, message and bill rows. A test then seeds levels with
 * twoLevels, puts bill heads in place with insert, and runs submit plus passAndReject,
 * rejectMissing or rejectUntold. These check the bill status, the wf_flowh subject and the
 * s_message rows each user is left with. A Bill record carries the table's column names, since
 * some tables use mixed case and others lower snake case, and insert and status build their SQL
 * from it.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;
import site.obvoro.oa.TestBase;

/** The approval flow of a bill type through SvrWorkflow: zhang submits, li then wang approve. */
abstract class BillFlowTestBase extends TestBase {
    /**
     * User codes of the submitter and the two approvers; twoLevels makes LI level 1 and WANG level
     * 2, and lastMessage finds messages by these codes.
     */
    static final String ZHANG = "10000102", LI = "10000103", WANG = "10000104";
    /**
     * Two body lines, part P001 with quantity 2 and P002 with quantity 3, sent as tranB with every
     * submit.
     */
    static final String LINES = "{\"body\":[{\"It_\":1,\"PartCode_\":\"P001\",\"Num_\":2},"
            + "{\"It_\":2,\"PartCode_\":\"P002\",\"Num_\":3}]}";
    /**
     * These are instance fields, so with JUnit's default per-method lifecycle each test signs the
     * three sessions in anew.
     */
    final IHandle zhang = signIn("sid-zhang"), li = signIn("sid-li"), wang = signIn("sid-wang");

    /** A bill type: its workflow, its head table, and the columns of corp, number, status and creator. */
    record Bill(String workflow, String table, String corp, String no, String status, String creator) {
        /**
         * Mixed-case tables, whose creator column is AppUser_ in each case.
         */
        static Bill upper(String workflow, String table) {
            return new Bill(workflow, table, "CorpNo_", "TBNo_", "Status_", "AppUser_");
        }

        /**
         * Lower snake case tables, whose creator column differs from table to table and so is
         * passed in.
         */
        static Bill lower(String workflow, String table, String creator) {
            return new Bill(workflow, table, "corp_no_", "tb_no_", "status_", creator);
        }
    }

    @BeforeEach
    void clear() {
        // The first list is keyed on CorpNo_ and the second on corp_no_, following each table's
        // column case, so no flow, rule or message of one test reaches the next.
        for (String table : new String[] { "wf_flowh", "wf_flowb", "wf_scheme", "wf_rule", "s_message", "TranC2H",
                "TranB3H", "t_queue_cost_price", "ProDayH", "BOMH", "BOMB", "Dept", "PartInfo", "cusinfo", "supinfo" })
            execute("delete from " + table + " where CorpNo_=?", CORP);
        for (String table : new String[] { "t_pur_receipt_h", "t_tran_eo_h", "t_prototype_inspection_report",
                "t_ecn_change_h", "p_cost_estimate_h", "t_part_assembly_h", "t_assembly_change_h" })
            execute("delete from " + table + " where corp_no_=?", CORP);
        // Only the CostCalMethod option is removed; the corp's other options stay.
        execute("delete from s_option where CorpNo_=? and Code_='CostCalMethod'", CORP);
    }

    /** Two levels, li then wang: the case C1 of the scheme for key, or, without a scheme, the type's own. */
    static void twoLevels(String tb, String scheme, String key) {
        // Without a scheme the rules get an empty SchemeCode_ and apply to the bill type as a
        // whole; with a scheme they sit under case C1, chosen by Key_, such as department D02.
        String code = scheme == null ? "" : "C1";
        if (scheme != null)
            execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,Key_) values (?,?,?,?,?)", CORP, tb, scheme, code,
                    key);
        // It_ 1 goes to LI and It_ 2 to WANG.
        for (int it = 1; it <= 2; it++)
            execute("insert into wf_rule (CorpNo_,TB_,SchemeCode_,It_,Value_) values (?,?,?,?,?)", CORP, tb, code, it,
                    it == 1 ? LI : WANG);
    }

    /** The bill as its module leaves it on sending it: status 2; a bill already there stays. */
    static void insert(Bill bill, String tbNo, String creator) {
        // The status is fixed at 2, waiting for approval, and MySQL's insert ignore leaves a row
        // with the same key as it is, so a test can set a bill up first and the helpers will not
        // replace it.
        execute(String.format("insert ignore into %s (%s,%s,%s,%s) values (?,?,2,?)", bill.table, bill.corp, bill.no,
                bill.status, bill.creator), CORP, tbNo, creator);
    }

    ServiceSign submit(Bill bill, String tbNo, Object... head) {
        // Name/value pairs: the workflow code, then the bill number and status 2 under this type's
        // own column names, the creator ZHANG and the lines; the test's head pairs are appended
        // after these defaults.
        List<Object> args = new ArrayList<>(List.of("workflow", bill.workflow, bill.no, tbNo, bill.status, 2,
                bill.creator, ZHANG, "tranB", LINES));
        args.addAll(List.of(head));
        return call(zhang, "SvrWorkflow.submit", args.toArray());
    }

    /** Bill 001 (with the subject given) passes li and wang; bill 002 is rejected by li. */
    void passAndReject(Bill bill, String subject, Object... head) {
        // For example workflow AM gives AM001 and AM002.
        String first = bill.workflow + "001", second = bill.workflow + "002";
        insert(bill, first, ZHANG);
        insert(bill, second, ZHANG);
        ServiceSign svr = submit(bill, first, head);
        assertTrue(svr.isOk(), svr.message());
        assertEquals(subject, value("select Subject_ from wf_flowh where TBNo_='" + first + "'"));
        // Submitting notifies level 1, LI, with a waiting-for-review subject.
        assertTrue(lastMessage(LI).getString("Subject_").endsWith("等待审核"));
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", first).isOk());
        assertTrue(lastMessage(WANG).getString("Subject_").endsWith("等待审核"));
        // After LI's pass the bill is still at 2 and WANG is notified; only the last level's pass
        // sets it to 1.
        assertEquals("2", status(bill, first));
        svr = call(wang, "SvrWorkflow.pass", "tbNo", first);
        assertTrue(svr.isOk(), svr.message());
        assertEquals("1", status(bill, first));
        assertTrue(lastMessage(ZHANG).getString("Subject_").endsWith("审核结果通知"));

        assertTrue(submit(bill, second, head).isOk());
        // A level 1 rejection returns the bill to 0, and zhang's message, URL-decoded by content,
        // carries the remark.
        svr = call(li, "SvrWorkflow.fail", "tbNo", second, "remark", "数量不符");
        assertTrue(svr.isOk(), svr.message());
        assertEquals("0", status(bill, second));
        assertTrue(content(lastMessage(ZHANG)).contains("拒签原因：数量不符"));
    }

    /** A pending flow of a bill that the table does not hold: li's rejection fails with the message. */
    void rejectMissing(Bill bill, String message, Object... head) {
        // Number 009 is never inserted into the bill table, so only the flow tables know it.
        String tbNo = bill.workflow + "009";
        assertTrue(submit(bill, tbNo, head).isOk());
        assertEquals(message, call(li, "SvrWorkflow.fail", "tbNo", tbNo, "remark", "x").message());
        // Although the bill could not be updated, the flow head still reads status 0.
        assertEquals("0", value("select Status_ from wf_flowh where TBNo_='" + tbNo + "'"));
    }

    /** A bill that li rejects without anyone being told. */
    void rejectUntold(Bill bill, String tbNo, Object... head) {
        // Messages to anyone other than LI are counted before and after; equal counts mean no one
        // else was told.
        String others = "select count(*) from s_message where UserCode_<>'" + LI + "'", messages = value(others);
        assertTrue(submit(bill, tbNo, head).isOk());
        ServiceSign svr = call(li, "SvrWorkflow.fail", "tbNo", tbNo, "remark", "x");
        assertTrue(svr.isOk(), svr.message());
        assertEquals(messages, value(others));
    }

    static String status(Bill bill, String tbNo) {
        // tbNo is placed into the SQL as text, between single quotes.
        return value(String.format("select %s from %s where %s='%s'", bill.status, bill.table, bill.no, tbNo));
    }

    static DataSet lastMessage(String userCode) {
        // The highest UID_ is taken as the newest message.
        return query("select * from s_message where UserCode_='" + userCode + "' order by UID_ desc limit 1");
    }

    static String content(DataSet message) {
        // Content_ is stored URL-encoded, so it is decoded as UTF-8 before text is compared.
        return URLDecoder.decode(message.getString("Content_"), StandardCharsets.UTF_8);
    }

    static String value(String sql) {
        DataSet ds = query(sql);
        // First column of the first row, or null when no row matches; meant for single-value
        // selects such as count(*).
        return ds.eof() ? null : ds.current().getString(ds.current().fields().iterator().next());
    }
}
