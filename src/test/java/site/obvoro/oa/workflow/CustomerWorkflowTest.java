/*
 * Tests of the CA, KS and TQ approval flows, built on the helpers of TradeFlowTestBase. Each test
 * checks the subject SvrWorkflow writes for the passed bill and adds one edge case. These are an
 * amount outside every scheme case, a rejection of a number with no bill row, and a subject too
 * long to keep every field.
 */
package site.obvoro.oa.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The customer flows W-CA, W-KS, and the transport quote W-TQ. */
class CustomerWorkflowTest extends TradeFlowTestBase {

    @Test
    void wCA() {
        // The CA scheme chooses by amount: case A1 covers 0 to 50000, so CA001 at 20000 falls in
        // it and goes to LI, then WANG.
        execute("insert into wf_scheme (CorpNo_,TB_,Scheme_,Code_,MinAmount_,MaxAmount_) values "
                + "(?,'CA','WorkflowSchemeByAmount','A1',0,50000)", CORP);
        rule("CA", "A1", 1, "WorkflowUser", LI);
        rule("CA", "A1", 2, "WorkflowUser", WANG);
        bills("creditlimit_applyh", "CA");
        String subject = passAndReject("CA", "select Status_ from creditlimit_applyh where TBNo_='%s'", "1", "0",
                new Object[] { "TBNo_", "CA001", "CusCode_", "C001", "SalesCode_", WANG, "AppUser_", ZHANG,
                        "Amount_", 20000 },
                new Object[] { "TBNo_", "CA002", "CusCode_", "C001", "Amount_", 5000 });
        assertEquals("客户：东方商贸，主责人员：王五，申请人：张三，申请信用额度：20000元", subject);
        // CA003 asks for 80000, above A1's ceiling of 50000, so no case matches and the submit is
        // refused with a message naming the by-amount scheme.
        assertEquals("单据 CA003 不在签核方案（按金额设置签核方式）的任何设置之内",
                submit(zhang, "CA", "TBNo_", "CA003", "CusCode_", "C001", "Amount_", 80000).message());
    }

    @Test
    void wKS() {
        twoLevels("KS");
        execute("insert into PartInfo (CorpNo_,Code_,Desc_) values (?,'P001','螺丝')", CORP);
        bills("t_customer_complaint_h", "KS");
        String subject = passAndReject("KS", "select status_ from t_customer_complaint_h where tb_no_='%s'", "1", "0",
                new Object[] { "tb_no_", "KS001", "part_code_", "P001", "lot_no_", "L2024", "cause_", "划伤", "status_", 2 },
                new Object[] { "tb_no_", "KS002", "part_code_", "P001", "status_", 2 });
        // The part name comes from the PartInfo row inserted above and is rendered as a link to
        // that part's page.
        assertEquals("商品名称：<a href=\"TFrmPartInfo.modify?partCode=P001\">螺丝</a>，批号：L2024，不良原因：划伤", subject);
        // KS009 is submitted with no bill row, so li's fail reports the number as missing.
        assertTrue(submit(zhang, "KS", "tb_no_", "KS009", "status_", 2).isOk());
        assertEquals("单号 KS009 不存在", call(li, "SvrWorkflow.fail", "tbNo", "KS009").message());
    }

    @Test
    void wTQ() {
        twoLevels("TQ");
        bills("p_transport_quote_h", "TQ");
        // a subject over 200 characters is without the goods, names and phones
        String far = "浙江省杭州市余杭区仓前街道文一西路一千三百号未来科技城海创园十八号楼二单元";
        // TQ's rejected status is 3, not 0 as in the other flows.
        String subject = passAndReject("TQ", "select status_ from p_transport_quote_h where tb_no_='%s'", "1", "3",
                new Object[] { "tb_no_", "TQ001", "cus_code_", "C001", "line_name_", "沪杭线", "type_goods_", "钢材",
                        "start_time_", "2024-06-01", "end_time_", "2024-12-31", "cargo_oriup_", 150 },
                new Object[] { "tb_no_", "TQ002", "cus_code_", "C001", "send_name_", "赵六", "depart_", far,
                        "destination_", far + "对面" });
        // Fields are separated by commas and </br>, and the price 150 is shown as 150.0.
        assertTrue(subject.startsWith("客户简称：东方商贸,线路名称：沪杭线</br>货物类型：钢材"), subject);
        assertTrue(subject.contains("有效期：2024-06-01 至 2024-12-31</br> 订单价：150.0"), subject);
        String shortened = value("select Subject_ from wf_flowh where TBNo_='TQ002'");
        // The shortened subject still keeps the destination but drops the sender's name.
        assertTrue(shortened.contains("收货地：" + far + "对面") && !shortened.contains("赵六"), shortened);
    }
}
