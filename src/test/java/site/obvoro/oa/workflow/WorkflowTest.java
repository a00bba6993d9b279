/*
 * Tests SvrWorkflow's submit, pass, fail and revoke directly, with its own users, helpers and
 * fixture. The flows it covers are the purchase-receipt bill with an overcharge approver, the
 * unqualified-part bill, driver reimbursement by type, ERP flows built straight into wf_flowh and
 * wf_flowb, and the unsupported Normal flow. Further tests cover the engine's own rules: approvers
 * by department, job and notice; bills that need no flow; the refusal messages; revoke; and that
 * each WorkflowImpl bean lookup yields a new instance. Every test starts from clear, which empties
 * the CORP rows and seeds supplier S001.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import site.obvoro.common.oa.workflow.WorkflowImpl;
import site.obvoro.oa.TestBase;

/** The approval flows W-AB, W-BH, W-BX, W-ERP, W-Normal through SvrWorkflow, and the engine's rules. */
class WorkflowTest extends TestBase {
    /**
     * User codes written as FlowUser_, UserCode_ and AppUser_ values; the sessions below sign in
     * zhang, li and wang by session id.
     */
    private static final String ZHANG = "10000102", LI = "10000103", WANG = "10000104";
    private final IHandle zhang = signIn("sid-zhang");
    private final IHandle li = signIn("sid-li");
    private final IHandle wang = signIn("sid-wang");

    /**
     * S001's SalesCode_ is zhang; clear runs before each test.
     */
    @BeforeEach
    void clear() {
        for (String table : new String[] { "wf_flowh", "wf_flowb", "wf_scheme", "wf_rule", "s_message", "TranA2H",
                "PurB", "supinfo", "PartInfo", "Phr" })
            execute("delete from " + table + " where CorpNo_=?", CORP);
        execute("delete from t_unqualified_part_h where corp_no_=?", CORP);
        execute("delete from p_reimburse_h where corp_no_=?", CORP);
        execute("delete from s_option where CorpNo_=? and Code_='TranABOverchargeFlowUser'", CORP);
        execute("insert into supinfo (CorpNo_,Code_,ShortName_,SalesCode_) values (?,'S001','华东五金',?)", CORP, ZHANG);
    }

    /**
     * This rule helper also writes Key_, which the basis and department-job rules match on.
     */
    private void rule(String tb, String schemeCode, int it, String rule, String key, String value) {
        execute("insert into wf_rule (CorpNo_,TB_,SchemeCode_,It_,Rule_,Key_,Value_) values (?,?,?,?,?,?,?)", CORP, tb,
                schemeCode, it, rule, key, value);
    }

    /**
     * AB amounts from 0 to 100000 go to li, then wang; refusals uses 250000 to fall outside this
     * range.
     */
    private void amountScheme() {
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,MinAmount_,MaxAmount_) values "
                + "(?,'AB','WorkflowSchemeByAmount','A1',0,100000)", CORP);
        rule("AB", "A1", 1, "WorkflowUser", "", LI);
        rule("AB", "A1", 2, "WorkflowUser", "", WANG);
    }

    private static ServiceSign submit(IHandle handle, String workflow, Object... head) {
        Object[] args = new Object[head.length + 2];
        args[0] = "workflow";
        args[1] = workflow;
        System.arraycopy(head, 0, args, 2, head.length);
        return call(handle, "SvrWorkflow.submit", args);
    }

    /**
     * The newest message is the one with the highest UID_; the user code is concatenated into the
     * SQL.
     */
    private static DataSet lastMessage(String userCode) {
        return query("select * from s_message where UserCode_='" + userCode + "' order by UID_ desc limit 1");
    }

    private static String value(String sql) {
        DataSet ds = query(sql);
        // Returns the first column of the first row, or null when the query returns nothing.
        return ds.eof() ? null : ds.current().getString(ds.current().fields().iterator().next());
    }

    @Test
    void wAB() {
        amountScheme();
        execute("insert into s_option (CorpNo_,UserCode_,Code_,Value_) values (?,'','TranABOverchargeFlowUser',?)", CORP,
                WANG);
        execute("insert into PartInfo (CorpNo_,Code_,Desc_,OverScale_) values (?,'P001','螺丝',0.1)", CORP);
        // The order line DA001/1 has 100 ordered and 60 received, and P001 allows an over scale of
        // 0.1.
        execute("insert into PurB (CorpNo_,TBNo_,It_,PartCode_,Num_,InNum_) values (?,'DA001',1,'P001',100,60)", CORP);
        execute("insert into TranA2H (CorpNo_,TBNo_,SupCode_,Amount_,Status_,AppUser_) values "
                + "(?,'AB001','S001',5000,2,?),(?,'AB002','S001',800,2,?)", CORP, ZHANG, CORP, ZHANG);
        String lines = "{\"body\":[{\"It_\":1,\"PartCode_\":\"P001\",\"Num_\":55,\"PurNo_\":\"DA001\",\"PurIt_\":1},"
                + "{\"It_\":2,\"PartCode_\":\"P001\",\"Num_\":10,\"PurNo_\":\"DA001\",\"PurIt_\":1}]}";
        ServiceSign svr = submit(zhang, "AB", "TBNo_", "AB001", "SupCode_", "S001", "Amount_", 5000, "Status_", 2,
                "tranB", lines);
        assertTrue(svr.isOk(), svr.message());
        // the overcharge approver is the second level already
        assertEquals(2, svr.dataOut().size());
        assertTrue(value("select Subject_ from wf_flowh where TBNo_='AB001'")
                .endsWith("金额：5000，序：1（入库数量大于超收比例）"));
        assertEquals("您有一条进货单等待审核", lastMessage(LI).getString("Subject_"));

        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "AB001", "remark", "同意").isOk());
        assertEquals("您有一条进货单等待审核", lastMessage(WANG).getString("Subject_"));
        // After the first of two passes the bill stays at 2; only wang's final pass sets it to 1.
        assertEquals("2", value("select Status_ from TranA2H where TBNo_='AB001'"));
        assertTrue(call(wang, "SvrWorkflow.pass", "tbNo", "AB001").isOk());
        assertEquals("1", value("select Status_ from TranA2H where TBNo_='AB001'"));
        assertEquals("进货单审核结果通知", lastMessage(ZHANG).getString("Subject_"));

        // "{}" sends no lines, so no overcharge approver is added for AB002.
        assertTrue(submit(zhang, "AB", "TBNo_", "AB002", "SupCode_", "S001", "Amount_", 800, "tranB", "{}").isOk());
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "AB002", "remark", "价格偏高").isOk());
        assertEquals("0", value("select Status_ from TranA2H where TBNo_='AB002'"));
        DataSet message = lastMessage(ZHANG);
        assertEquals("进货单 AB002 已被 李四 拒签", message.getString("Subject_"));
        assertTrue(message.getString("Content_").startsWith("拒签原因：价格偏高"));
    }

    @Test
    void wBH() {
        rule("BH", "", 1, "WorkflowUser", "", LI);
        execute("insert into t_unqualified_part_h (corp_no_,tb_no_,status_,create_user_) values (?,'BH001',2,?),"
                + "(?,'BH002',2,?)", CORP, ZHANG, CORP, ZHANG);
        assertTrue(submit(zhang, "BH", "tb_no_", "BH001", "status_", 2).isOk());
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "BH001").isOk());
        assertEquals("1", value("select status_ from t_unqualified_part_h where tb_no_='BH001'"));
        assertEquals("不合格品处理单审核结果通知", lastMessage(ZHANG).getString("Subject_"));
        assertTrue(submit(zhang, "BH", "tb_no_", "BH002", "status_", 2).isOk());
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "BH002", "remark", "描述不清").isOk());
        assertEquals("0", value("select status_ from t_unqualified_part_h where tb_no_='BH002'"));
        assertEquals("不合格品处理单 BH002 已被 李四 拒签", lastMessage(ZHANG).getString("Subject_"));
    }

    @Test
    void wBX() {
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,Key_) values "
                + "(?,'BX','WorkflowSchemeByReimburseType','B1','油费')", CORP);
        // This rule's key is zhang and its value li, so li approves zhang's reimbursements at
        // level 1.
        rule("BX", "B1", 1, "WorkflowBasisUser", ZHANG, LI);
        rule("BX", "B1", 2, "WorkflowUser", "", WANG);
        // The reimbursements start at tb_status_ 7; the finished flow sets BX001 to 2.
        execute("insert into p_reimburse_h (corp_no_,tb_no_,reimburse_type_,tb_status_) values (?,'BX001','油费',7),"
                + "(?,'BX002','油费',7)", CORP, CORP);
        for (String tbNo : new String[] { "BX001", "BX002" })
            assertTrue(submit(zhang, "BX", "tb_no_", tbNo, "reimburse_type_", "油费", "ori_amount_", 320.5).isOk());
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "BX001").isOk());
        assertTrue(call(wang, "SvrWorkflow.pass", "tbNo", "BX001").isOk());
        assertEquals("2", value("select tb_status_ from p_reimburse_h where tb_no_='BX001'"));
        assertEquals("司机费用报销单审核结果通知", lastMessage(ZHANG).getString("Subject_"));

        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "BX002").isOk());
        assertTrue(call(zhang, "SvrWorkflow.revoke", "tbNo", "BX002", "remark", "申请人撤销").isOk());
        // Revoking after li's pass sets the flow header to 3.
        assertEquals("3", value("select Status_ from wf_flowh where TBNo_='BX002'"));
        assertEquals("3 申请人撤销",
                value("select concat(Status_,' ',CheckRemark_) from wf_flowb where TBNo_='BX002' and It_=2"));
        // The approver who already passed, li, is told of the revoke.
        assertEquals("司机费用报销撤销申请通知", lastMessage(LI).getString("Subject_"));
    }

    /**
     * The ERP flow is built by hand: step 0 (Type_ 0) is zhang; step 1 is li with IsSubCheck_ 1;
     * step 2 is wang. The header starts at 0 with IsERP_ 1.
     */
    private void erpFlow(String tbNo) {
        execute("insert into wf_flowh (CorpNo_,TBNo_,TB_,Status_,IsERP_,AppUser_) values (?,?,'OD',0,1,?)", CORP, tbNo,
                ZHANG);
        // The quote is doubled so that numbers such as OD'03 can be looked up.
        String uid = value("select UID_ from wf_flowh where TBNo_='" + tbNo.replace("'", "''") + "'");
        execute("insert into wf_flowb (CorpNo_,HUID_,TBNo_,It_,Type_,FlowUser_,IsSubCheck_) values (?,?,?,0,0,?,0),"
                + "(?,?,?,1,1,?,1),(?,?,?,2,1,?,0)", CORP, uid, tbNo, ZHANG, CORP, uid, tbNo, LI, CORP, uid, tbNo, WANG);
    }

    @Test
    void wERP() {
        erpFlow("OD001");
        // a step is signed only by its own approver, when it is open
        assertEquals("单据 OD001 没有等待您签核的步骤", call(wang, "SvrWorkflow.pass", "tbNo", "OD001", "it", 2).message());
        assertEquals("单据 OD001 没有等待您签核的步骤", call(wang, "SvrWorkflow.pass", "tbNo", "OD001").message());
        assertEquals("单据 OD001 没有等待您签核的步骤", call(wang, "SvrWorkflow.fail", "tbNo", "OD001", "it", 1).message());
        // The refused calls leave both the header and li's step at 0.
        assertEquals("0 0", value("select concat(h.Status_,' ',b.Status_) from wf_flowh h inner join wf_flowb b "
                + "on b.HUID_=h.UID_ where b.TBNo_='OD001' and b.It_=1"));
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "OD001", "remark", "同意").isOk());
        assertTrue(call(wang, "SvrWorkflow.pass", "tbNo", "OD001", "remark", "可以").isOk());
        assertEquals("1", value("select Status_ from wf_flowh where TBNo_='OD001'"));
        String content = lastMessage(ZHANG).getString("Content_");
        assertTrue(content.contains("<strong style='color:black'>王五</strong> 进行了审核"), content);
        // ERP results link to FrmMyWorkFlow.detailERP with the bill number.
        assertTrue(content.endsWith("<a href=\"FrmMyWorkFlow.detailERP?tbNo=OD001\">OD001</a>"), content);

        erpFlow("OD002");
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "OD002", "remark", "价格不对").isOk());
        // An ERP rejection sets the header to 2, where a revoke gives 3.
        assertEquals("2", value("select Status_ from wf_flowh where TBNo_='OD002'"));

        // numbers with a quote are signed as any other
        erpFlow("OD'03");
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "OD'03").isOk());
        assertEquals("1", value("select Status_ from wf_flowb where TBNo_='OD''03' and It_=1"));
        erpFlow("OD'04");
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "OD'04", "remark", "x").isOk());
        assertEquals("2", value("select Status_ from wf_flowh where TBNo_='OD''04'"));
    }

    @Test
    void eachUseOfAWorkflowHasItsOwnSession() {
        // Two lookups of the same name must give different objects, so each WorkflowImpl bean is
        // created anew on each request.
        for (String name : Application.getContext().getBeanNamesForType(WorkflowImpl.class))
            assertNotSame(Application.getBean(name), Application.getBean(name), name);
    }

    @Test
    void wNormal() {
        assertEquals("当前单据暂不支持签核", call(li, "SvrWorkflow.pass", "tbNo", "N1", "workflow", "Normal").message());
        assertEquals("当前单据暂不支持签核", call(li, "SvrWorkflow.fail", "tbNo", "N1", "workflow", "Normal").message());
    }

    @Test
    void noFlowForAFinishedBillOrOneWithoutApprovers() {
        amountScheme();
        // A head Status_ of 1 ends the submit at once, and BH has no rules yet, so both report
        // finish.
        assertTrue(submit(zhang, "AB", "TBNo_", "AB001", "SupCode_", "S001", "Amount_", 10, "Status_", 1)
                .dataOut().head().getBoolean("finish"));
        ServiceSign svr = submit(zhang, "BH", "tb_no_", "BH001", "status_", 2);
        assertTrue(svr.dataOut().head().getBoolean("finish"), svr.message());
        // The query has no filter on the bill number, so it checks that not one wf_flowh row was
        // written.
        assertEquals(null, value("select UID_ from wf_flowh"));
    }

    @Test
    void rulesByDepartmentJobAndNotice() {
        // zhang is in department 01; 王五 holds the job 经理 in department 02
        execute("insert into Phr (CorpNo_,Code_,DeptCode_,Job_) values (?,?,'02','经理')", CORP, WANG);
        // Rules 1 and 3 give the Type_ 1 steps wang and 10000101; rule 2 names department 02, not
        // zhang's 01, and adds no step.
        rule("BX", "", 1, "WorkflowDeptJob", "02", "经理");
        rule("BX", "", 2, "WorkflowBasisDept", "02", LI);
        rule("BX", "", 3, "WorkflowBasisDept", "01", "10000101");
        // The Notice_ rule has no Rule_; it yields the Type_ 0 row for li checked below.
        execute("insert into wf_rule (CorpNo_,TB_,It_,Value_,Notice_) values (?,'BX',4,?,1)", CORP, LI);
        ServiceSign svr = submit(zhang, "BX", "tb_no_", "BX001");
        assertTrue(svr.isOk(), svr.message());
        assertEquals("10000104 10000101",
                value("select group_concat(FlowUser_ order by It_ separator ' ') from wf_flowb where Type_=1"));
        assertEquals(LI, value("select FlowUser_ from wf_flowb where Type_=0"));
    }

    @Test
    void refusals() {
        amountScheme();
        // 250000 is above the scheme's MaxAmount_ of 100000, so no scheme setting applies.
        assertEquals("单据 AB003 不在签核方案（按金额设置签核方式）的任何设置之内",
                submit(zhang, "AB", "TBNo_", "AB003", "SupCode_", "S001", "Amount_", 250000).message());
        assertEquals("单据 AB999 没有待签核的流程", call(li, "SvrWorkflow.fail", "tbNo", "AB999").message());
        // the first approver cannot be told: nothing of the flow stays
        rule("BH", "", 1, "WorkflowUser", "", "99999999");
        // The user 99999999 does not exist, so nothing is written for BH001.
        assertEquals("用户 99999999 不存在", submit(zhang, "BH", "tb_no_", "BH001", "status_", 2).message());
        assertEquals(null, value("select UID_ from wf_flowh where TBNo_='BH001'"));
        // The flow name is built from the code, so "ZZ" is looked up as WorkFlowZZ.
        assertEquals("签核流程 WorkFlowZZ 不存在", submit(zhang, "ZZ", "TBNo_", "AB001").message());
        // a flow whose bill is not in TranA2H: the rejection fails and leaves the flow pending
        assertTrue(submit(zhang, "AB", "TBNo_", "AB998", "SupCode_", "S001", "Amount_", 10).isOk());
        // A second submit of a number whose flow is still pending is refused.
        assertEquals("单据 AB998 已在签核中",
                submit(zhang, "AB", "TBNo_", "AB998", "SupCode_", "S001", "Amount_", 10).message());
        // wang is the second level, so he has no step while li's is open.
        assertEquals("单据 AB998 没有等待您签核的步骤", call(wang, "SvrWorkflow.pass", "tbNo", "AB998").message());
        assertEquals("单号 AB998 不存在", call(li, "SvrWorkflow.fail", "tbNo", "AB998", "remark", "x").message());
        assertEquals("0 0", value("select concat(h.Status_,' ',b.Status_) from wf_flowh h inner join wf_flowb b "
                + "on b.HUID_=h.UID_ and b.It_=1 where h.TBNo_='AB998'"));
    }

    @Test
    void revokeVoidsThePendingFlow() {
        amountScheme();
        assertTrue(submit(zhang, "AB", "TBNo_", "AB001", "SupCode_", "S001", "Amount_", 10).isOk());
        assertTrue(call(zhang, "SvrWorkflow.revoke", "tbNo", "AB001", "remark", "撤回").isOk());
        // The revoke sets the header and both steps to 3.
        assertEquals("3 3,3", value("select concat(h.Status_,' ',group_concat(b.Status_)) from wf_flowh h "
                + "inner join wf_flowb b on b.HUID_=h.UID_ group by h.UID_"));
        assertEquals("单据 AB001 没有待签核的流程", call(li, "SvrWorkflow.pass", "tbNo", "AB001").message());
    }
}
