/*
 * Expense reimbursement approval built on the workflow base class. initData turns the
 * reimbursement header row into the summary and options that the approval schemes and rules work
 * on. onPass and onFail write the outcome back to the reimbursement document: a pass sets it to
 * status 1 through a local service call, and a rejection resets a document in status 2 to 0 and
 * messages its applicant. The notify methods send messages that link to
 * FrmChargeReimbursed.modify. The class is a prototype-scoped Spring component, so each lookup
 * yields a new instance.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowBasisDept;
import site.obvoro.common.workflow.WorkflowBasisUser;
import site.obvoro.common.workflow.WorkflowDeptJob;
import site.obvoro.common.workflow.WorkflowParentUser;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeByDept;
import site.obvoro.common.workflow.WorkflowSchemeByDeptAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowER extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Three approval scheme classes are offered to the base class in this order.
        return List.of(WorkflowSchemeByAmount.class, WorkflowSchemeByDept.class, WorkflowSchemeByDeptAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow tbInfo) throws ServiceExecuteException, DataException {
        data.setTb(TBType.ER.name());

        String tbNo = tbInfo.getString("TBNo_");
        data.setTbNo(tbNo);

        // Status_ 1 marks the document as already finished; any other value, such as 0 or 2,
        // leaves the workflow open.
        data.setFinish(tbInfo.getInt("Status_") == 1);

        // 费用报销金额
        String amount = Utils.formatFloat("0.##", tbInfo.getDouble("Amount_"));
        // Both amounts use the pattern 0.##, so they show at most two decimals. The same amount
        // string is reused for the amount_ option below, so the option and the subject always
        // carry the same text.
        String taxAmount = Utils.formatFloat("0.##", tbInfo.getDouble("TaxAmount_"));
        var subject = String.format("报销人：%s,金额：%s,税金：%s",
                tbInfo.getString("HCode_"), amount, taxAmount);

        // dept_ and amount_ are stored as workflow options. The amount is stored as the formatted
        // string, not as a number.
        data.setOption("dept_", tbInfo.getString("DeptCode_"));
        data.setOption("amount_", amount);

        data.setSubject(subject);
        data.setRemark(tbInfo.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Status_ 1 is written through the reimbursement service, called in-process with this
        // workflow as its context.
        ServiceSign svr = FinanceServices.SvrChargeReimbursed.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        // 更新单据状态失败时抛出异常，阻止流程通过
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    // 当拒签时，需要自动将申请单退回，并通知申请人
    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        // The header row is read by company and document number. An unknown number stops the
        // rejection with TBNoNotFindException.
        ds.add("select * from %s", "t_charge_reimbursed_h");
        ds.addWhere().eq("CorpNo_", this.getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }

        // Only a document in status 2 is returned to status 0 and its applicant (AppUser_)
        // messaged. In any other status nothing is written and no message is sent.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            // The subject names the current session user as the one who rejected it, and the body
            // carries checkRemark and a link back to the document's edit page.
            String subject = String.format("费用报销单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            new MVDefaultSender(ds.getString("AppUser_"), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmChargeReimbursed.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The waiting approver gets a fixed title and body, plus a link to the document's edit
        // page.
        new MVDefaultSender(flowUser,
                "您有一张费用报销单等待审核",
                "您有一张费用报销单等待审核").append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmChargeReimbursed.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Sent to userCode once approval is complete, naming the document number and linking to
        // its edit page.
        new MVDefaultSender(userCode, "费用报销审核结果通知",
                String.format("费用报销%s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmChargeReimbursed.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // The five approver rule classes this workflow offers to the base class.
        return List.of(WorkflowUser.class, WorkflowDeptJob.class, WorkflowBasisUser.class, WorkflowBasisDept.class,
                WorkflowParentUser.class);
    }

}
