/*
 * Exercises the approval flows of the stock bills: stock-count, transfer, inbound, outbound and
 * purchase-receipt. Most tests run one pass and one rejection through BillFlowTestBase, then check
 * how a missing bill number is reported. AE and AH pick their approvers through the stock scheme
 * keyed by warehouse code. The transfer test also checks that a row lands in t_queue_cost_price
 * only when the CostCalMethod option is set.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** W-AE, W-AH, W-AO, W-BO, W-RN: the stock bills. */
class StockFlowTest extends BillFlowTestBase {
    /**
     * AE, AO and BO share TranC2H, so they differ only in workflow code, subject and messages.
     */
    private static final Bill AE = Bill.upper("AE", "TranC2H"), AH = Bill.upper("AH", "TranB3H"),
            AO = Bill.upper("AO", "TranC2H"), BO = Bill.upper("BO", "TranC2H"),
            RN = Bill.lower("RN", "t_pur_receipt_h", "create_user_");

    @Test
    void wAE() {
        execute("insert into Dept (CorpNo_,Code_,Name_) values (?,'D01','仓储部')", CORP);
        // The scheme key W01 is the bill's WHCode_ below.
        twoLevels("AE", "WorkflowSchemeByStockCW", "W01");
        // The count -5 is shown as -5.0 in the subject.
        passAndReject(AE, "盘点部门：仓储部，盘点仓别：W01，盈亏数量：-5.0", "DeptCode_", "D01", "WHCode_", "W01", "Nums_", -5);
        rejectMissing(AE, "单据 AE009 不存在", "WHCode_", "W01");
    }

    @Test
    void wAH() {
        // The key W02 is the transfer's target warehouse TarWHCode_, not its source W01.
        twoLevels("AH", "WorkflowSchemeByStockCW", "W02");
        passAndReject(AH, "调入仓别：W02，调出仓别：W01", "SrcWHCode_", "W01", "TarWHCode_", "W02");
        // Without the CostCalMethod option, the passed transfer leaves t_queue_cost_price empty.
        assertEquals("0", value("select count(*) from t_queue_cost_price"));

        execute("insert into s_option (CorpNo_,UserCode_,Code_,Value_) values (?,'','CostCalMethod','1')", CORP);
        insert(AH, "AH003", ZHANG);
        assertTrue(submit(AH, "AH003", "TarWHCode_", "W02").isOk());
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "AH003").isOk());
        assertTrue(call(wang, "SvrWorkflow.pass", "tbNo", "AH003").isOk());
        // With CostCalMethod set to 1, the final pass by wang queues exactly one row, holding the
        // bill number and status 1.
        assertEquals("AH003 1", value("select concat(TBNo_,' ',Status_) from t_queue_cost_price"));

        // the last pass of a bill that TranB3H does not hold fails, and its step stays open
        assertTrue(submit(AH, "AH009", "TarWHCode_", "W02").isOk());
        assertTrue(call(li, "SvrWorkflow.pass", "tbNo", "AH009").isOk());
        assertEquals("单号 AH009 不存在", call(wang, "SvrWorkflow.pass", "tbNo", "AH009").message());
        // Step 2 is wang's; its Status_ stays 0 because his pass failed.
        assertEquals("0", value("select Status_ from wf_flowb where TBNo_='AH009' and It_=2"));

        // a number with a quote is rejected as any other
        insert(AH, "AH'04", ZHANG);
        assertTrue(submit(AH, "AH'04", "TarWHCode_", "W02").isOk());
        assertTrue(call(li, "SvrWorkflow.fail", "tbNo", "AH'04", "remark", "x").isOk());
        // The query doubles the quote to match the number AH'04 stored in TranB3H.
        assertEquals("0", value("select Status_ from TranB3H where TBNo_='AH''04'"));
    }

    @Test
    void wAO() {
        twoLevels("AO", null, null);
        passAndReject(AO, "入库仓别：W01，总金额：1200.0", "WHCode_", "W01", "TOriAmount_", 1200);
        // Each bill type words its missing-bill message in its own way: "单号 … 不存在" here, "单据 …
        // 不存在！" for BO.
        rejectMissing(AO, "单号 AO009 不存在");
    }

    @Test
    void wBO() {
        twoLevels("BO", null, null);
        passAndReject(BO, "出库仓别：W01，总金额：860.5", "WHCode_", "W01", "TOriAmount_", 860.5);
        rejectMissing(BO, "单据 BO009 不存在！");
    }

    @Test
    void wRN() {
        execute("insert into supinfo (CorpNo_,Code_,ShortName_) values (?,'S001','华东五金')", CORP);
        twoLevels("RN", null, null);
        passAndReject(RN, "供应商简称：华东五金， 日期：2024-03-01", "sup_code_", "S001", "tb_date_", "2024-03-01");
        // the system's own bills (creator 99900101) are put back without a message
        insert(RN, "RN003", "99900101");
        rejectUntold(RN, "RN003", "sup_code_", "S001");
        assertEquals("0", status(RN, "RN003"));
    }
}
