/*
 * Runs the approval flows of the finance bill types through SvrWorkflow: zhang submits, and LI and
 * WANG approve through the sessions in approvers. Each test seeds a scheme and its levels, and
 * some also seed options, Phr superiors or body lines. It then calls flow, which inserts two bills
 * and submits the first. flow passes that bill through every step the submit returns in dataOut
 * and rejects the second at its first approver. It also expects a rejection of a number missing
 * from the table to be refused. Before each test, clear resets this corp's tables and recreates
 * supplier S001 and customer C001, whose short names appear in the subjects.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;
import site.obvoro.oa.TestBase;

/** The approval flows of the finance bills (W-AP ... W-RB) through SvrWorkflow. */
class FinanceWorkflowTest extends TestBase {
    private static final String ZHANG = "10000102", LI = "10000103", WANG = "10000104";
    private final IHandle zhang = signIn("sid-zhang");
    /**
     * Keyed by user code, so flow can find the session for the FlowUser_ of each step.
     */
    private final Map<String, IHandle> approvers = Map.of(LI, signIn("sid-li"), WANG, signIn("sid-wang"));

    @BeforeEach
    void clear() {
        for (String table : new String[] { "wf_flowh", "wf_flowb", "wf_scheme", "wf_rule", "s_message", "cusinfo",
                "supinfo", "Dept", "Phr", "APCashH", "ARCashH", "ARCashB", "t_charge_office_supply_h", "CPBillH",
                "CRBillH", "t_charge_reimbursed_h", "ware_fbh", "APDeptH", "APDeptB", "t_invoice_h", "APCashApplyH" })
            execute("delete from " + table + " where CorpNo_=?", CORP);
        execute("delete from s_option where CorpNo_=? and Code_ in ('TranARWorkFlowUser','TranFBWorkFlowUser')", CORP);
        // Industry_ is emptied so the QF case is active only where wBU sets it.
        execute("update s_ourinfo set Industry_='' where CorpNo_=?", CORP);
        // S001 and C001 supply the short names that the expected subjects show.
        execute("insert into supinfo (CorpNo_,Code_,ShortName_) values (?,'S001','华东五金')", CORP);
        execute("insert into cusinfo (CorpNo_,Code_,ShortName_) values (?,'C001','华南商贸')", CORP);
    }

    /** A scheme of the type: the case Code_ A1 for Key_ and amounts up to 100000, its levels the users in order. */
    private void scheme(String tb, String scheme, String key, String... users) {
        // Case A1 spans 0 to 100000, which covers the amounts these tests submit; Key_ holds the
        // department or the summary where the scheme keys on one, and is empty for by-amount.
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,Key_,MinAmount_,MaxAmount_) values (?,?,?,'A1',?,0,"
                + "100000)", CORP, tb, scheme, key);
        // Users become levels It_ 1, 2, … in the order given.
        for (int i = 0; i < users.length; i++)
            execute("insert into wf_rule (CorpNo_,TB_,SchemeCode_,It_,Value_) values (?,?,'A1',?,?)", CORP, tb, i + 1,
                    users[i]);
    }

    private void amountScheme(String tb) {
        // By-amount scheme with an empty key: LI first, then WANG.
        scheme(tb, "WorkflowSchemeByAmount", "", LI, WANG);
    }

    /** Two lines of the bill, the first without a subject. */
    private void lines(String table, String tbNo) {
        execute("insert into " + table + " (CorpNo_,TBNo_,It_,Subject_) values (?,?,1,''),(?,?,2,'货款')", CORP, tbNo,
                CORP, tbNo);
    }

    private ServiceSign submit(String workflow, String tbNo, Object... head) {
        // Default head pairs; the test's own pairs follow them.
        List<Object> args = new ArrayList<>(List.of("workflow", workflow, "TBNo_", tbNo, "Status_", 2, "AppUser_",
                ZHANG));
        args.addAll(List.of(head));
        return call(zhang, "SvrWorkflow.submit", args.toArray());
    }

    private static String value(String sql) {
        DataSet ds = query(sql);
        return ds.eof() ? null : ds.current().getString(ds.current().fields().iterator().next());
    }

    private static DataSet lastMessage() {
        // Newest message to zhang, the submitter, by highest UID_.
        return query("select * from s_message where UserCode_='" + ZHANG + "' order by UID_ desc limit 1");
    }

    /**
     * Bills prefix1 and prefix2 of the table, sent for approval by 张三 with the header: prefix1 gets the
     * subject, passes every step (Status_ 1, 张三 told passed), prefix2 is rejected by its first approver
     * (Status_ rejected, 张三 told "bill ... 拒签" and why); rejecting prefix9, not in the table, is refused with
     * missing.
     */
    private void flow(String workflow, String table, String prefix, String subject, String passed, String bill,
            String rejected, String missing, Object... head) {
        // For prefix AP this gives AP1 and AP2; AP9 is never inserted.
        for (String tbNo : new String[] { prefix + 1, prefix + 2 }) {
            // The row is built from the head pairs, then the four fixed columns are set. The
            // insert lists its fields and one ? for each field. For wAP, 3 head fields plus 4
            // fixed ones give "?," six times and a last "?".
            DataRow row = DataRow.of(head).setValue("CorpNo_", CORP).setValue("TBNo_", tbNo).setValue("Status_", 2)
                    .setValue("AppUser_", ZHANG);
            execute("insert into " + table + " (" + String.join(",", row.fields()) + ") values ("
                    + "?,".repeat(row.size() - 1) + "?)", row.items().values().toArray());
        }
        ServiceSign svr = submit(workflow, prefix + 1, head);
        assertTrue(svr.isOk(), svr.message());
        assertEquals(subject, value("select Subject_ from wf_flowh where TBNo_='" + prefix + "1'"));
        // Each dataOut record is one step; its FlowUser_ picks the approver session, and the steps
        // are passed in the order returned.
        for (DataRow step : svr.dataOut())
            assertTrue(call(approvers.get(step.getString("FlowUser_")), "SvrWorkflow.pass", "tbNo", prefix + 1).isOk());
        assertEquals("1", value("select Status_ from " + table + " where TBNo_='" + prefix + "1'"));
        // After the last step, zhang's newest message is the result notice named for the bill
        // type.
        assertEquals(passed, lastMessage().getString("Subject_"));

        // The user of the first step rejects both bill 2 and the missing bill 9.
        IHandle first = approvers.get(svr.dataOut().records().get(0).getString("FlowUser_"));
        assertTrue(submit(workflow, prefix + 2, head).isOk());
        assertTrue(call(first, "SvrWorkflow.fail", "tbNo", prefix + 2, "remark", "金额不符").isOk());
        assertEquals(rejected, value("select Status_ from " + table + " where TBNo_='" + prefix + "2'"));
        DataSet message = lastMessage();
        // Expected subject: bill name, a space, the number, 已被, the rejector's user name, 拒签.
        assertEquals(bill + " " + prefix + "2 已被 " + first.getSession().getUserName() + " 拒签",
                message.getString("Subject_"));
        assertTrue(message.getString("Content_").startsWith("拒签原因：金额不符"));

        // Bill 9 has no row, yet the submit succeeds; only the fail reports it missing.
        assertTrue(submit(workflow, prefix + 9, head).isOk());
        assertEquals(missing, call(first, "SvrWorkflow.fail", "tbNo", prefix + 9, "remark", "x").message());
    }

    @Test
    void wAP() {
        amountScheme("AP");
        flow("AP", "APCashH", "AP", "付款对象：华东五金，付款摘要：货款，付款金额：1200.5", "付款单审核结果通知", "付款单", "0",
                "单据 AP9 不存在", "ObjName_", "华东五金", "Subject_", "货款", "OriAmount_", 1200.5);
    }

    @Test
    void wAR() {
        // the levels' 李四, then the option's 王五
        scheme("AR", "WorkflowSchemeByAmount", "", LI);
        // The option adds WANG after the single level, LI.
        execute("insert into s_option (CorpNo_,Code_,Value_) values (?,'TranARWorkFlowUser',?)", CORP, WANG);
        lines("ARCashB", "AR1");
        flow("AR", "ARCashH", "AR", "客户简称：华南商贸，收款金额：5000.0，收款账户：工行，收款摘要：货款", "收款单审核结果通知",
                "收款单", "0", "单号 AR9 不存在", "ObjCode_", "C001", "BankName_", "工行", "OriAmount_", 5000);
        // nothing to receive: no approval
        assertTrue(submit("AR", "AR3", "ObjCode_", "C001", "OriAmount_", 0).dataOut().head().getBoolean("finish"));
    }

    @Test
    void wBU() {
        scheme("BU", "WorkflowSchemeByDept", "01", LI, WANG);
        // The applicant appears as the user code in HCode_, not as a name.
        flow("BU", "t_charge_office_supply_h", "BU", "申请人： 10000102, 申请日期： 2024-05-06", "物品领用单审核结果通知",
                "物品领用单", "0", "单号 BU9 不存在", "HCode_", ZHANG, "TransferCode_", "粤A12345", "TBDate_",
                "2024-05-06", "DeptCode_", "01");
        // a QF device operator's bill is the vehicle's
        execute("update s_ourinfo set Industry_='QF' where CorpNo_=?", CORP);
        // With Industry_ QF, the subject names the vehicle in TransferCode_ instead of the
        // applicant.
        assertTrue(submit("BU", "BU3", "TransferCode_", "粤A12345", "TBDate_", "2024-05-06", "DeptCode_", "01").isOk());
        // Reset at once, though clear would also reset it before the next test.
        execute("update s_ourinfo set Industry_='' where CorpNo_=?", CORP);
        assertEquals("申请车辆： 粤A12345, 申请日期： 2024-05-06", value("select Subject_ from wf_flowh where TBNo_='BU3'"));
    }

    @Test
    void wCP() {
        amountScheme("CP");
        flow("CP", "CPBillH", "CP", "应付对象：华东五金，应付金额：800", "应付对账单审核结果通知", "应付对账单", "0",
                "单号 CP9 不存在", "SupCode_", "S001", "Amount_", 800);
    }

    @Test
    void wCR() {
        amountScheme("CR");
        flow("CR", "CRBillH", "CR", "应收对象：华南商贸，应收金额：650.25", "应收对账单审核结果通知", "应收对账单", "0",
                "单号 CR9 不存在", "CusCode_", "C001", "Amount_", 650.25);
    }

    @Test
    void wER() {
        // 张三's superior, then 王五
        execute("insert into Phr (CorpNo_,Code_,Superior_) values (?,?,?)", CORP, ZHANG, LI);
        // E1 keys on department 01 and covers amounts 0 to 1000, so the reimbursement of 300 falls
        // in it.
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,Key_,MinAmount_,MaxAmount_) values "
                + "(?,'ER','WorkflowSchemeByDeptAmount','E1','01',0,1000)", CORP);
        execute("insert into wf_rule (CorpNo_,TB_,SchemeCode_,It_,Rule_,Value_) values (?,'ER','E1',1,"
                + "'WorkflowParentUser',''),(?,'ER','E1',2,'WorkflowUser',?)", CORP, CORP, WANG);
        flow("ER", "t_charge_reimbursed_h", "ER", "报销人：10000102,金额：300,税金：18.5", "费用报销审核结果通知", "费用报销单",
                "0", "单号 ER9 不存在", "HCode_", ZHANG, "DeptCode_", "01", "Amount_", 300, "TaxAmount_", 18.5);
        // a number with a quote is rejected as any other
        execute("insert into t_charge_reimbursed_h (CorpNo_,TBNo_,Status_,AppUser_) values (?,'ER''4',2,?)", CORP, ZHANG);
        // The number is passed with its quote as a parameter; in the SQL text above, the quote is
        // doubled.
        assertTrue(submit("ER", "ER'4", "HCode_", ZHANG, "DeptCode_", "01", "Amount_", 300).isOk());
        assertTrue(call(approvers.get(LI), "SvrWorkflow.fail", "tbNo", "ER'4", "remark", "x").isOk());
        // The read-back doubles the quote to match ER'4.
        assertEquals("0", value("select Status_ from t_charge_reimbursed_h where TBNo_='ER''4'"));
    }

    @Test
    void wFB() {
        // the option's user alone approves, whatever the levels say
        amountScheme("FB");
        execute("insert into s_option (CorpNo_,Code_,Value_) values (?,'TranFBWorkFlowUser',?)", CORP, WANG);
        execute("insert into Dept (CorpNo_,Code_,Name_) values (?,'01','行政部')", CORP);
        execute("insert into Phr (CorpNo_,Code_,Name_) values (?,?,'张三')", CORP, ZHANG);
        // FB0 has no bill row; its one step goes to WANG, and wf_flowb holds one row even though
        // the levels list LI and WANG.
        assertEquals(WANG, submit("FB", "FB0", "TOriAmount_", 10).dataOut().records().get(0).getString("FlowUser_"));
        assertEquals("1", value("select count(*) from wf_flowb where TBNo_='FB0'"));
        // Dept 01 and the Phr name give the department and requester names, and 1500 is shown as
        // 1500.0.
        flow("FB", "ware_fbh", "FB", "请购部门：行政部，请购人：张三，供应商：华东五金，金额：1500.0", "资产请购单审核结果通知",
                "资产请购单", "0", "单号 FB9 不存在", "DeptCode_", "01", "UserCode_", ZHANG, "SupName_", "华东五金",
                "TOriAmount_", 1500);
    }

    @Test
    void wFY() {
        amountScheme("FY");
        // 99.456 is shown as 99.46, rounded to two decimals.
        flow("FY", "APDeptH", "FY", "收款对象：01，会计科目：6602，金额：99.46", "费用单审核结果通知", "费用单", "0",
                "单号 FY9 不存在", "DeptCode_", "01", "AccCode_", "6602", "OriAmount_", 99.456);
    }

    @Test
    void wIV() {
        // each kind has its own setup (TB_), its own service (a wrong one finds no such invoice) and wording
        amountScheme("VP");
        amountScheme("IV");
        // t_invoice_h holds both kinds, told apart by TB_; the VP bills use workflow IV with
        // prefix VP.
        flow("IV", "t_invoice_h", "VP", "销售方：华东五金，发票金额：200元，税金：26", "发票审核结果通知", "进项发票", "0",
                "单号 VP9 不存在", "TB_", "VP", "ObjName_", "华东五金", "Amount_", 200, "Tax_", 26);
        flow("IV", "t_invoice_h", "IV", "购买方：华南商贸，发票金额：300元，税金：39", "发票审核结果通知", "销项发票", "0",
                "单号 IV9 不存在", "TB_", "IV", "ObjName_", "华南商贸", "Amount_", 300, "Tax_", 39);
    }

    @Test
    void wPA() {
        amountScheme("PA");
        lines("APDeptB", "PA1");
        // DeptCode_ holds supplier code S001 here, and the subject shows its short name.
        flow("PA", "APDeptH", "PA", "付款对象：华东五金，金额：2000，摘要：货款", "应付增加单审核结果通知", "应付增加单", "0",
                "单号 PA9 不存在", "DeptCode_", "S001", "OriAmount_", 2000);
    }

    @Test
    void wPB() {
        // a langWang corp keeps the reason of a rejection in Description_
        System.setProperty("customer.langWangCsm", CORP);
        try {
            amountScheme("PB");
            lines("APDeptB", "PB1");
            flow("PB", "APDeptH", "PB", "付款对象：华东五金，金额：150，摘要：货款", "应付减少单审核结果通知", "应付减少单", "0",
                    "单号 PB9 不存在", "DeptCode_", "S001", "OriAmount_", 150);
        } finally {
            System.clearProperty("customer.langWangCsm");
        }
        // Checked after the property is cleared: PB2's rejection already wrote the remark into
        // Description_.
        assertEquals("金额不符", value("select Description_ from APDeptH where TBNo_='PB2'"));
    }

    @Test
    void wPF() {
        // The scheme keys on the summary 货款, which is the Subject_ in the head.
        scheme("PF", "WorkflowSchemeByApApply", "货款", LI, WANG);
        flow("PF", "APCashApplyH", "PF", "申请付款对象：华东五金，申请付款摘要：货款，申请付款金额：3000", "付款申请单审核结果通知",
                "付款申请单", "0", "付款申请单 PF9 不存在", "ObjName_", "华东五金", "Subject_", "货款", "OriAmount_", 3000);
    }

    @Test
    void wRA() {
        amountScheme("RA");
        lines("APDeptB", "RA1");
        flow("RA", "APDeptH", "RA", "收款对象：华南商贸，金额：880，摘要：货款", "应收增加单审核结果通知", "应收增加单", "0",
                "单号 RA9 不存在", "DeptCode_", "C001", "OriAmount_", 880);
        // Without the property, the rejected RA2 keeps an empty Description_.
        assertEquals("", value("select Description_ from APDeptH where TBNo_='RA2'"));
    }

    @Test
    void wRB() {
        amountScheme("RB");
        lines("APDeptB", "RB1");
        flow("RB", "APDeptH", "RB", "收款对象：华南商贸，金额：60，摘要：货款", "应收减少单审核结果通知", "应收减少单", "0",
                "单号 RB9 不存在", "DeptCode_", "C001", "OriAmount_", 60);
    }
}
