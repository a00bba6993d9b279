/*
 * Runs the BillFlowTestBase flows for the AM, BA, EO and OP bills, adding department D02 before
 * each test so subjects can show its name. AM and BA share TranC2H and pick levels through a
 * department scheme keyed on D02. EO, with lower snake case columns and creator create_user_, and
 * OP use rules without a scheme. Each test runs passAndReject and then one edge case.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.mis.client.ServiceSign;

/** W-AM, W-BA, W-EO, W-OP: the manufacturing bills. */
class ManufactureFlowTest extends BillFlowTestBase {
    /**
     * AM and BA share table TranC2H; only the workflow code tells them apart.
     */
    private static final Bill AM = Bill.upper("AM", "TranC2H"), BA = Bill.upper("BA", "TranC2H"),
            EO = Bill.lower("EO", "t_tran_eo_h", "create_user_"), OP = Bill.upper("OP", "ProDayH");

    @BeforeEach
    void dept() {
        // JUnit runs the superclass's clear first, so each test gets a fresh D02.
        execute("insert into Dept (CorpNo_,Code_,Name_) values (?,'D02','生产部')", CORP);
    }

    @Test
    void wAM() {
        twoLevels("AM", "WorkflowSchemeByDept", "D02");
        passAndReject(AM, "退料部门：生产部，管理编号：MO-01，备注：余料退回", "DeptCode_", "D02", "ManageNo_", "MO-01", "Remark_",
                "余料退回");
        // a bill that is effective already needs no approval
        ServiceSign svr = submit(AM, "AM003", "DeptCode_", "D02", "Status_", 1);
        // finish set in dataOut's head means no approval was started for the bill submitted with
        // status 1.
        assertTrue(svr.dataOut().head().getBoolean("finish"), svr.message());
        // No flow head is written for AM003.
        assertEquals(null, value("select UID_ from wf_flowh where TBNo_='AM003'"));
    }

    @Test
    void wBA() {
        twoLevels("BA", "WorkflowSchemeByDept", "D02");
        // With no Remark_ pair, the subject ends with an empty remark.
        passAndReject(BA, "领料部门：生产部，管理编号：MO-02，备注：", "DeptCode_", "D02", "ManageNo_", "MO-02");
        rejectMissing(BA, "单号 BA009 不存在", "DeptCode_", "D02");
    }

    @Test
    void wEO() {
        twoLevels("EO", null, null);
        passAndReject(EO, "申领人：张三，申领部门：生产部，申领仓别：W01", "dept_code_", "D02", "wh_code_", "W01");
        // a bill that is no longer sent for approval stays as it is
        insert(EO, "EO003", ZHANG);
        // Inserted at 2 and then set to 0, so the bill is no longer waiting for approval when it
        // is submitted.
        execute("update t_tran_eo_h set status_=0 where tb_no_='EO003'");
        rejectUntold(EO, "EO003");
    }

    @Test
    void wOP() {
        twoLevels("OP", null, null);
        // OP's subject is only the submitter's user code.
        passAndReject(OP, "报工人：10000102");
        rejectMissing(OP, "单号 OP009 不存在");
    }
}
