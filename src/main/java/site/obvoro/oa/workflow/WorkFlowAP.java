/*
 * Brings the payment document (Apcashh) into approval, with amount-based routing and five rule
 * classes. initData formats the original amount with at most two decimals and uses it both in the
 * subject and as the amount_ option; the finished flag follows the 已生效 status. onPass sets 已生效
 * through the finance service. onFail moves a 已送签 document back to 未生效 and notifies its applicant,
 * and every notice links to the payment page.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.Apcashh;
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
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/*
 * 付款单审核
 */
@Component
@Scope("prototype")
@LastModified(name = "王晨", date = "2023-11-30")
public class WorkFlowAP extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // WorkflowSchemeByAmount is the only scheme listed; the amount it can read is stored under
        // amount_ in initData.
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {
        data.setTb(TBType.AP.name());

        String tbNo = cdsTranH.getString("TBNo_");
        // The pattern 0.## keeps up to two decimals and drops trailing zeros, so 1500.50 becomes
        // "1500.5" and 1500.0 becomes "1500".
        String oriAmount = Utils.formatFloat("0.##", cdsTranH.getDouble("OriAmount_"));
        String subject = String.format("付款对象：%s，付款摘要：%s，付款金额：%s", cdsTranH.getString("ObjName_"),
                cdsTranH.getString("Subject_"), oriAmount);
        // The option holds the formatted string, not the raw double, so anything reading amount_
        // sees the trimmed form.
        data.setOption("amount_", oriAmount);
        // The document counts as finished only when its status enum equals 已生效; every other status
        // leaves it open.
        data.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // Instead of the subject, the body names the current session user as the previous
        // approver.
        new MVDefaultSender(flowUser, "您有一笔付款单等待审核", String.format("上一个审批人为：%s", getSession().getUserName()))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidAP.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // The status is passed as the enum value 已生效 rather than a number, and a failed call is
        // raised as a DataValidateException.
        ServiceSign svr = FinanceServices.TAppTranAP.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "付款单审核结果通知", String.format("付款单： %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidAP.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // A missing payment document raises a WorkingException whose message includes the number.
        EntityOne<Apcashh> entityH = EntityOne.open(this, Apcashh.class, tbNo)
                .isEmptyThrow(() -> new WorkingException(String.format("单据 %s 不存在", tbNo)));

        // The entity is read once, and the applicant code comes from this loaded snapshot.
        Apcashh apcashh = entityH.get();
        // Only a document in 已送签 is moved back to 未生效 and its applicant notified; any other status
        // is left untouched.
        if (apcashh.getStatus_() == TBStatusEnum.已送签) {
            entityH.update(item -> item.setStatus_(TBStatusEnum.未生效));

            String subject = String.format("付款单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            new MVDefaultSender(apcashh.getAppUser_(), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidAP.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Returns the five rule classes for this document type, in this fixed order.
        return List.of(WorkflowUser.class, WorkflowDeptJob.class, WorkflowBasisUser.class,
                WorkflowBasisDept.class, WorkflowParentUser.class);
    }
}
