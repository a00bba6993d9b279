/*
 * Connects invoices to the CustomWorkflow approval chain, routed by amount only. One class serves
 * two invoice kinds, told apart by whether TB_ equals VP. Each callback reads TB_ from its own
 * source: the header row in initData, wf_flowh in onPass and t_invoice_h in onFail. Approval moves
 * the invoice to 已生效 through the CP or CR invoice service. Rejection returns a 已送签 invoice in
 * t_invoice_h to 未生效. All messages link to FrmInvoiceInfo.modify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

/**
 * 发票多级审核
 */
@Component
@Scope("prototype")
@Description("发票多级签核")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowIV extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData work, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        // The workflow type is copied from the row instead of a fixed TBType, so VP and non-VP
        // invoices keep their own type.
        String tb = cdsTranH.getString("TB_");
        work.setTb(tb);
        boolean isCP = tb.equals(TBType.VP.name());
        String tbNo = cdsTranH.getString("TBNo_");
        String objName = cdsTranH.getString("ObjName_");
        String amount = Utils.formatFloat("0.##", cdsTranH.getDouble("Amount_"));
        String tax = Utils.formatFloat("0.##", cdsTranH.getDouble("Tax_"));
        work.setTbNo(tbNo);
        work.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);
        // For VP the counterparty is labelled the seller, otherwise the buyer. Amount and tax are
        // both formatted, but only amount feeds the amount_ option.
        String subject = String.format("%s方：%s，发票金额：%s元，税金：%s",
                isCP ? "销售" : "购买",
                objName,
                amount,
                tax);

        work.setOption("amount_", amount);
        work.setSubject(subject);
        // The remark comes from PayRemark_, not Remark_ as in the other document flows.
        work.setRemark(cdsTranH.getString("PayRemark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // Approval takes the invoice type from the wf_flowh record for this corp and number, not
        // from the invoice table. With no flow record it refuses with DataValidateException.
        MysqlQuery dsH = new MysqlQuery(this);
        dsH.add("select * from %s", "wf_flowh");
        dsH.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), escapeSql(tbNo));
        dsH.open();

        if (dsH.eof()) {
            throw new DataValidateException(
                    String.format("找不到单据 %s 的签核记录，无法签核！", tbNo));
        }
        boolean isCP = "VP".equals(dsH.getString("TB_"));

        // VP invoices go to the CP invoice service and all others to the CR one. Both set 已生效, and
        // each result is checked with isOkElseThrow.
        if (isCP) {
            // 签核完毕后，更改状态为已生效
            FinanceServices.SvrTranCPInvoice.updateStatus.callLocal(this,
                        DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效))
                    .isOkElseThrow();
        } else {
            FinanceServices.SvrTranCRInvoice.updateStatus.callLocal(this,
                        DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效))
                    .isOkElseThrow();
        }
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "t_invoice_h");
        ds.add("where CorpNo_='%s' and TBNo_='%s'", getCorpNo(), escapeSql(tbNo));
        ds.open();
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }
        // Here the type comes from t_invoice_h: VP selects the 进项 wording, anything else 销项.
        boolean isCP = "VP".equals(ds.getString("TB_"));
        // Only a 已送签 invoice is reset to 未生效 and its creator messaged. Other statuses leave the
        // row as it is and send nothing.
        if (ds.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已送签) {
            ds.edit();
            ds.setValue("Status_", TBStatusEnum.未生效);
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            var subject = String.format("%s项发票 %s 已被 %s 拒签",
                    isCP ? "进" : "销", tbNo, getSession().getUserName());

            // 发送消息给制单人
            String userCode = ds.getString("AppUser_");
            // Sent after post, so a failed save produces no rejection notice.
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmInvoiceInfo.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    /**
     * Doubles backslashes and single quotes for the quoted SQL literal; for example, A'B becomes
     * A''B. Null stays null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The workflow subject built in initData is the body, with a link opening this invoice.
        new MVDefaultSender(flowUser, "您有一张发票等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmInvoiceInfo.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Tells userCode the invoice passed approval, with the same detail link.
        new MVDefaultSender(userCode, "发票审核结果通知", String.format("发票 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmInvoiceInfo.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
