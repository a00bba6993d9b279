/*
 * Runs the sales and purchasing approval flows over the shared fixture of TradeFlowTestBase. Each
 * test sets up its approvers through rules, schemes, options or the Phr superior link, inserts two
 * pending bills and calls passAndReject. It then checks the exact flow subject that was built from
 * the bill, the customer and supplier names, and line data. Follow-up steps cover each bill type's
 * edge cases: bills that are missing from their table, rejections that tell no one, and creator
 * 99900101.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The sales and purchasing flows W-AG, W-BC, W-OD, W-MK, W-DA, W-DB, W-FA, W-PWO, W-UA, W-UB, W-PN. */
class TradeWorkflowTest extends TradeFlowTestBase {

    @Test
    void wAG() {
        // Scheme A1 covers amounts 0 to 100000 for AG, so both bills below fall in it.
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,MinAmount_,MaxAmount_) values "
                + "(?,'AG','WorkflowSchemeByAmount','A1',0,100000)", CORP);
        rule("AG", "A1", 1, "WorkflowUser", LI);
        option("CreditLineApproveUser", WANG);
        // The option code is used exactly as it stands; only the value "on" is set here.
        option("CusCreditLiit", "on");
        bills("TranB2H", "AG");
        String subject = passAndReject("AG", "select Status_ from TranB2H where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "AG001", "CusCode_", "C001", "TOriAmount_", 1200.456, "Status_", 2 },
                new Object[] { "TBNo_", "AG002", "CusCode_", "C001", "TOriAmount_", 300, "Status_", 2 });
        // The amount 1200.456 appears rounded to two places, with 元, as 1200.46元.
        assertEquals("客户简称：东方商贸，本单金额：1200.46元", subject);
        // the credit-line approver comes after the scheme's
        assertEquals(LI + "," + WANG, value("select group_concat(FlowUser_ order by It_) from wf_flowb where TBNo_='AG001'"));
        // without the credit limit option a return needs no approval
        execute("update s_option set Value_='' where CorpNo_=? and Code_='CusCreditLiit'", CORP);
        // AG003 has no TranB2H row; the finish flag in the result head is what is checked.
        assertTrue(submit(zhang, "AG", "TBNo_", "AG003", "Status_", 2).dataOut().head().getBoolean("finish"));
    }

    /** zhang's superior li, then the bill's salesperson wang. */
    private static void superiorThenSalesperson(String tb) {
        // The Phr row makes li zhang's superior, and the second rule takes the bill's SalesCode_,
        // which is wang below.
        execute("insert into Phr (CorpNo_,Code_,Superior_) values (?,?,?)", CORP, ZHANG, LI);
        rule(tb, "", 1, "WorkflowParentUser", "");
        rule(tb, "", 2, "WorkflowSalesUser", "");
    }

    @Test
    void wBC() {
        superiorThenSalesperson("BC");
        bills("TranB1H", "BC");
        String subject = passAndReject("BC", "select Status_ from TranB1H where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "BC001", "CusCode_", "C001", "SalesCode_", WANG, "TOriAmount_", 8000 },
                new Object[] { "TBNo_", "BC002", "CusCode_", "C001", "SalesCode_", WANG, "TOriAmount_", 500 });
        // The over-limit figure is 3000 owed plus 8000 on this bill, minus the 10000 allowance:
        // 1000.
        assertTrue(subject.endsWith("主责业务：王五</span>，客户简称：东方商贸，授信额度：10000元，不含本单欠款：3000元，"
                + "本单金额：8000元，超出信用额度（含本单）：1000元"), subject);
        // C999 is not in cusinfo, so the submit itself is refused.
        assertEquals("客户代码 C999 不存在", submit(zhang, "BC", "TBNo_", "BC003", "CusCode_", "C999").message());
    }

    @Test
    void wOD() {
        superiorThenSalesperson("OD");
        bills("OrdH", "OD");
        String subject = passAndReject("OD", "select Status_ from OrdH where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "OD001", "CusCode_", "C001", "SalesCode_", WANG, "TOriAmount_", 2500.5 },
                new Object[] { "TBNo_", "OD002", "CusCode_", "C001", "SalesCode_", WANG });
        // The OD amount is shown raw, 2500.5 with no 元, unlike AG's.
        assertTrue(subject.endsWith("主责业务：王五</span>，客户简称：东方商贸，金额：2500.5"), subject);
        // rejecting an order that is not sent for approval (OD002 now) tells no one
        assertTrue(submit(zhang, "OD", "TBNo_", "OD002", "SalesCode_", WANG).isOk());
        // The message count is taken before the rejection, so any message that li's fail sends
        // would make the two counts differ.
        String messages = value("select count(*) from s_message");
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "OD002").isOk());
        assertEquals(messages, value("select count(*) from s_message"));
    }

    @Test
    void wMK() {
        twoLevels("MK");
        bills("OrdH", "MK");
        String subject = passAndReject("MK", "select Status_ from OrdH where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "MK001", "CusCode_", "C001", "OutDate_", "2024-05-01" },
                new Object[] { "TBNo_", "MK002", "CusCode_", "C001", "OutDate_", "2024-05-08" });
        // The planned date is rendered with a time of 00:00:00.
        assertEquals("单号： MK001 客户简称： 东方商贸 计划交期： 2024-05-01 00:00:00", subject);
        assertTrue(submit(zhang, "MK", "TBNo_", "MK009", "OutDate_", "2024-05-01").isOk());
        // MK009 has no OrdH row; the submit still succeeds, and only the rejection reports the
        // missing bill.
        assertEquals("单号 MK009 不存在", call(li, "SvrWorkflow.fail", "tbNo", "MK009").message());
    }

    @Test
    void wDA() {
        twoLevels("DA");
        bills("PurH", "DA");
        // DA001's stored amount is 1200.5, while its head below passes 0; the subject shows
        // 1200.5.
        execute("update PurH set Amount_=1200.5 where TBNo_='DA001'");
        // no amount in the header: the order's own
        String subject = passAndReject("DA", "select Status_ from PurH where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "DA001", "SupCode_", "S001", "SalesCode_", WANG, "Amount_", 0 },
                new Object[] { "TBNo_", "DA002", "SupCode_", "S001", "Amount_", 300 });
        assertTrue(subject.endsWith("经办人员：王五</span>，供应商简称：华东五金，金额：1200.5"), subject);
        // For DA the missing bill is caught at submit, not at the later pass or fail.
        assertEquals("找不到单据编号：DA009", submit(zhang, "DA", "TBNo_", "DA009", "SupCode_", "S001").message());
    }

    @Test
    void wDB() {
        twoLevels("DB");
        bills("PurH", "DB");
        String subject = passAndReject("DB", "select Status_ from PurH where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "DB001", "SupCode_", "S001", "Amount_", 800 },
                new Object[] { "TBNo_", "DB002", "SupCode_", "S001", "Amount_", 300 });
        assertEquals("供应商简称：华东五金，金额：800", subject);
        assertTrue(submit(zhang, "DB", "TBNo_", "DB009", "SupCode_", "S001", "Amount_", 10).isOk());
        assertEquals("单号 DB009 不存在", call(li, "SvrWorkflow.fail", "tbNo", "DB009").message());
    }

    @Test
    void wFA() {
        twoLevels("FA");
        execute("insert into Dept (CorpNo_,Code_,Name_) values (?,'D01','采购部')", CORP);
        bills("t_tranfa_h", "FA");
        String subject = passAndReject("FA", "select status_ from t_tranfa_h where tb_no_='%s'", "1", "0",
                new Object[] { "tb_no_", "FA001", "dept_code_", "D01", "sup_code_", "S001", "create_user_", ZHANG },
                new Object[] { "tb_no_", "FA002", "dept_code_", "D01", "sup_code_", "S001", "create_user_", ZHANG });
        // The department name comes from Dept D01, the supplier from supinfo S001, and the creator
        // is shown by name, 张三.
        assertEquals("申请部门：采购部，供应商：华东五金，制单人：张三", subject);
        // a request of the system user 99900101 goes back without a message
        execute("insert into t_tranfa_h (corp_no_,tb_no_,status_,create_user_) values (?,'FA003',2,'99900101')", CORP);
        assertTrue(submit(zhang, "FA", "tb_no_", "FA003").isOk());
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "FA003").isOk());
        assertEquals("0", value("select status_ from t_tranfa_h where tb_no_='FA003'"));
    }

    @Test
    void wPWO() {
        twoLevels("PWO");
        bills("t_production_work_order_h", "PWO");
        String subject = passAndReject("PWO", "select status_ from t_production_work_order_h where tb_no_='%s'", "1",
                "0", new Object[] { "tb_no_", "PWO001", "tb_date_", "2024-03-01", "receive_date_", "2024-03-20",
                        "cus_code_", "C001", "create_user_", ZHANG, "status_", 2 },
                new Object[] { "tb_no_", "PWO002", "create_user_", ZHANG, "status_", 2 });
        // Unlike other types, the customer appears as its code C001, not its short name.
        assertEquals("下单日期：2024-03-01， 交货日期：2024-03-20， 客户名称编码：C001， 制单人：张三", subject);
        assertTrue(submit(zhang, "PWO", "tb_no_", "PWO009", "status_", 2).isOk());
        assertEquals("单号 PWO009 不存在", call(li, "SvrWorkflow.fail", "tbNo", "PWO009").message());
    }

    /**
     * Both lines point at source bill AB001; the first has fractional quantity and price to
     * exercise the formatting.
     */
    private static void changeLines(String table, String tbNo) {
        execute("insert into " + table + " (corp_no_,tb_no_,it_,src_no_,src_it_,num_,price_,src_num_,src_price_) "
                + "values (?,?,1,'AB001',1,12.5,3.456,10,3.5),(?,?,2,'AB001',2,7,10,8,9.9)", CORP, tbNo, CORP, tbNo);
    }

    @Test
    void wUA() {
        twoLevels("UA");
        bills("t_trana2_change_h", "UA");
        changeLines("t_trana2_change_b", "UA001");
        String subject = passAndReject("UA", "select status_ from t_trana2_change_h where tb_no_='%s'", "1", "0",
                new Object[] { "tb_no_", "UA001", "status_", 2 }, new Object[] { "tb_no_", "UA002", "status_", 2 });
        // Quantities are rounded to whole numbers (12.5 gives 13) and prices to two places (3.456
        // gives 3.46, 3.5 gives 3.50, 10 gives 10.00).
        assertEquals("单号 AB001， 序 1， 数量 13， 价格 3.46， 原数量 10， 原价格 3.50<br>"
                + "单号 AB001， 序 2， 数量 7， 价格 10.00， 原数量 8， 原价格 9.90<br>", subject);
        // rejecting a change that is 已生效 leaves it so and tells no one
        assertTrue(submit(zhang, "UA", "tb_no_", "UA001").isOk());
        String messages = value("select count(*) from s_message");
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "UA001").isOk());
        // UA001 is at status 1 after its pass, and the rejection leaves it there.
        assertEquals("1", value("select status_ from t_trana2_change_h where tb_no_='UA001'"));
        assertEquals(messages, value("select count(*) from s_message"));
    }

    @Test
    void wUB() {
        twoLevels("UB");
        bills("t_tranb1_change_h", "UB");
        changeLines("t_tranb1_change_b", "UB001");
        assertTrue(passAndReject("UB", "select status_ from t_tranb1_change_h where tb_no_='%s'", "1", "0",
                new Object[] { "tb_no_", "UB001", "status_", 2 }, new Object[] { "tb_no_", "UB002", "status_", 2 })
                .startsWith("单号 AB001， 序 1， 数量 13"));
        // the last pass of a change that is not there fails, and the flow stays pending
        assertTrue(submit(zhang, "UB", "tb_no_", "UB009").isOk());
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "UB009").isOk());
        assertEquals("单号 UB009 不存在", call(wang, "SvrWorkflow.pass", "tbNo", "UB009").message());
        // The flow header stays at 0 because the final pass failed.
        assertEquals("0", value("select Status_ from wf_flowh where TBNo_='UB009'"));
    }

    @Test
    void wPN() {
        // The key '1' matches the price_change_type_ of 1 that is set on the bills below and sent
        // in the head.
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,Key_) values "
                + "(?,'PN','WorkflowSchemeByChangeType','P1','1')", CORP);
        rule("PN", "P1", 1, "WorkflowUser", LI);
        rule("PN", "P1", 2, "WorkflowUser", WANG);
        bills("t_price_adjust_notice", "PN");
        execute("update t_price_adjust_notice set price_change_type_=1 where corp_no_=?", CORP);
        Object[] bill = { "tb_no_", "PN001", "cus_code_", "C001", "line_name_", "沪杭线", "cargo_", "钢材", "tb_type_", 0,
                "price_change_type_", 1, "before_price_", 120, "after_price_", 135, "status_", 2 };
        // A shallow copy is enough, since only the number at index 1 changes.
        Object[] bill2 = bill.clone();
        bill2[1] = "PN002";
        String subject = passAndReject("PN", "select status_ from t_price_adjust_notice where tb_no_='%s'", "1", "0",
                bill, bill2);
        // tb_type_ 0 is shown as 订单价 and price_change_type_ 1 as 底价.
        assertTrue(subject.startsWith("客户简称：东方商贸，线路名称：沪杭线，货物名称：钢材</br>单据类型：订单价，变价类型：底价</br>"),
                subject);
        // a floor price tells its creator once more on passing
        assertEquals("3", value("select count(*) from s_message where UserCode_='" + ZHANG + "'"));
        // The rejection reason 价格偏高 is written into the notice's remark_.
        assertEquals("价格偏高", value("select remark_ from t_price_adjust_notice where tb_no_='PN002'"));
        bill[1] = "PN009";
        assertTrue(submit(zhang, "PN", bill).isOk());
        assertEquals("单据 PN009 不存在", call(li, "SvrWorkflow.fail", "tbNo", "PN009").message());
    }
}
