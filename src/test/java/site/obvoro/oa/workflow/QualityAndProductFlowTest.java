/*
 * Exercises the approval flows of the quality and product-data bills through the helpers of
 * BillFlowTestBase. Each test seeds the lookup rows that a flow subject draws on, such as parts,
 * customers, suppliers, BOM lines or assembly components. It then sets up two approval levels for
 * the bill type and runs one bill to a pass and another to a rejection, checking the subject text
 * built from the bill's fields. Further bills cover edge cases: system-created bills, drafts,
 * missing bill numbers and missing lookups.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** W-PIR (quality), W-CN, W-CO, W-OM, W-UP (product data). */
class QualityAndProductFlowTest extends BillFlowTestBase {
    /**
     * Each constant pairs a workflow code with the table that holds its bills; the snake-case
     * tables take a third argument naming a user column (create_user_ or app_user_), while OM's
     * upper-case BOMH takes none.
     */
    private static final Bill PIR = Bill.lower("PIR", "t_prototype_inspection_report", "create_user_"),
            CN = Bill.lower("CN", "t_ecn_change_h", "app_user_"), CO = Bill.lower("CO", "p_cost_estimate_h", "create_user_"),
            OM = Bill.upper("OM", "BOMH"), UP = Bill.lower("UP", "t_assembly_change_h", "create_user_");

    @Test
    void wPIR() {
        // The two nulls give the two levels no scheme and no scheme key, unlike the stock tests
        // that pass WorkflowSchemeByStockCW with a warehouse code.
        twoLevels("PIR", null, null);
        // The expected subject repeats the field values that follow it: date 2024-03-01, work
        // order MO-01 and kit K-100 appear as given.
        passAndReject(PIR, "单据日期：2024-03-01， 工单号：MO-01， 套件型号：K-100， 制单人：张三", "tb_date_", "2024-03-01",
                "manage_no_", "MO-01", "kit_model_", "K-100");
        // PIR003 is created by 99900101 so that its rejection is checked for the system user's
        // case, and its status is then expected to read "0".
        insert(PIR, "PIR003", "99900101");
        rejectUntold(PIR, "PIR003", "create_user_", "99900101");
        assertEquals("0", status(PIR, "PIR003"));
    }

    @Test
    void wCN() {
        execute("insert into PartInfo (CorpNo_,Code_,Desc_,Spec_) values (?,'P001','螺丝','M6')", CORP);
        twoLevels("CN", null, null);
        // The finished-product text "螺丝 M6" joins the Desc_ and Spec_ of part P001 with a space,
        // from the row inserted above.
        passAndReject(CN, "成品：螺丝 M6，管理编号：MO-01，备注：改料", "part_code_", "P001", "manage_no_", "MO-01", "remark_",
                "改料");
        rejectMissing(CN, "单号 CN009 不存在", "part_code_", "P001");
    }

    @Test
    void wCO() {
        execute("insert into cusinfo (CorpNo_,Code_,ShortName_) values (?,'C001','华南电子')", CORP);
        twoLevels("CO", null, null);
        // The customer name comes from cusinfo C001, and the number 100 is shown as 100.0 in the
        // subject.
        passAndReject(CO, "适用对象：华南电子， 制成品料号：P001， 料品数量：100.0， 总成本：2500.5", "cus_code_", "C001", "part_code_",
                "P001", "num_", 100, "total_amount_", 2500.5);
        // the rejection of a bill that is a draft again changes nothing
        insert(CO, "CO003", ZHANG);
        // CO003 is forced to status 0 after insert, so the rejection below runs against a bill
        // already at 0.
        execute("update p_cost_estimate_h set status_=0 where tb_no_='CO003'");
        rejectUntold(CO, "CO003", "cus_code_", "C001");
    }

    @Test
    void wOM() {
        execute("insert into supinfo (CorpNo_,Code_,ShortName_) values (?,'S001','华东五金')", CORP);
        execute("insert into PartInfo (CorpNo_,Code_,Desc_,Spec_) values (?,'P001','螺丝','M6'),(?,'P002','垫片','')",
                CORP, CORP);
        // Version 3 of OM002 and its two BOMB lines feed the message content checked below; the
        // supplier goes in CusCode_ and is named from supinfo.
        execute("insert into BOMH (CorpNo_,TBNo_,Ver_,Status_,AppUser_) values (?,'OM002',3,2,?)", CORP, ZHANG);
        execute("insert into BOMB (CorpNo_,TBNo_,It_,PartCode_) values (?,'OM002',1,'P001'),(?,'OM002',2,'P002')", CORP,
                CORP);
        twoLevels("OM", null, null);
        passAndReject(OM, "适用对象：华东五金， 日期：2024-03-01， 管理编号：MO-01， 制单人：张三", "CusCode_", "S001", "TBDate_",
                "2024-03-01", "ManageNo_", "MO-01");
        // The newest message to zhang is read after passAndReject, so it is the one its steps left
        // last.
        String content = content(lastMessage(ZHANG));
        assertTrue(content.contains("BOM版本号：3<br/>适用产品<br/>"), content);
        // Each BOMB line becomes a table row of part code and "Desc_ Spec_"; P002 has an empty
        // Spec_, so its cell is just "垫片" with no trailing space.
        assertTrue(content.contains("<tr><td>P001</td><td>螺丝 M6</td></tr><tr><td>P002</td><td>垫片</td></tr>"), content);
        rejectMissing(OM, "单号 OM009 不存在", "CusCode_", "S001");
    }

    @Test
    void wUP() {
        execute("insert into t_part_assembly_h (corp_no_,code_,name_) values (?,'A01','电机组件')", CORP);
        twoLevels("UP", null, null);
        passAndReject(UP, "组件名称：电机组件， 日期：2024-03-01， 制单人：张三", "src_code_", "A01", "tb_date_", "2024-03-01");
        // a component that is not there leaves its name out
        assertTrue(submit(UP, "UP003", "src_code_", "A99", "tb_date_", "2024-03-01").isOk());
        // Only the component name drops out; the date and the creator 张三 still fill their places
        // in the subject.
        assertEquals("组件名称：， 日期：2024-03-01， 制单人：张三", value("select Subject_ from wf_flowh where TBNo_='UP003'"));
    }
}
