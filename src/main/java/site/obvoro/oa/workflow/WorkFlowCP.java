/*
 * Runs a payable statement (CPBillHEntity) through the CustomWorkflow approval hooks. initData
 * reads the head row by column name into WorkflowData and also stores the formatted amount as the
 * amount_ option; WorkflowSchemeByAmount is the only scheme listed. getRules names five rule
 * classes for the base class. Approval sets Status_ to 已生效 through the finance service. Rejection
 * moves a bill in 已送签 back to 未生效 and sends a notice to its AppUser_. Every message links to
 * FrmTranCPBill.modify for the bill number.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidateException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.finance.entity.CPBillHEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.workflow.WorkflowBasisDept;
import site.obvoro.common.workflow.WorkflowBasisUser;
import site.obvoro.common.workflow.WorkflowDeptJob;
import site.obvoro.common.workflow.WorkflowParentUser;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

@Component
@Scope("prototype")
public class WorkFlowCP extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {
        data.setTb(TBType.CP.name());

        String tbNo = cdsTranH.getString("TBNo_");
        // Uses the pattern "0.##", which keeps at most two decimals and drops trailing zeros, so
        // 300.0 becomes "300" and 1200.5 becomes "1200.5". The same string goes into the subject
        // and into the amount_ option.
        String amount = Utils.formatFloat("0.##", cdsTranH.getDouble("Amount_"));
        // Supplier short names are looked up with SupCode_ as the key.
        var supBatch = EntityQuery.findBatch(this, SupInfoEntity.class);
        String subject = String.format("应付对象：%s，应付金额：%s",
                supBatch.getOrDefault(SupInfoEntity::getShortName_, cdsTranH.getString("SupCode_")), amount);

        data.setOption("amount_", amount);
        // Only 已生效, the status onPass writes, marks the flow as finished.
        data.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The body names the current session user as the previous approver and then gives the bill
        // link.
        new MVDefaultSender(flowUser, "您有一笔应付对账单等待审核",
                String.format("上一个审批人为：%s", this.getSession().getUserName()))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCPBill.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Sets Status_ to 已生效. A failed call is thrown again as DataValidateException with the
        // message from the service's output.
        var svr = FinanceServices.SvrTranCPBill.updateStatus
                .callLocal(this, DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Sent to userCode once the bill has passed approval.
        new MVDefaultSender(userCode, "应付对账单审核结果通知", String.format("应付对账单： %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCPBill.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // An unknown bill number throws TBNoNotFindException.
        EntityOne<CPBillHEntity> entityH = EntityOne.open(this, CPBillHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        var cpbill = entityH.get();

        // Only a bill still in 已送签 is reverted; any other status returns with no update and no
        // notice.
        if (cpbill.getStatus_() != TBStatusEnum.已送签) {
            return;
        }

        // The status is written before the notice is built or sent.
        entityH.update(item -> item.setStatus_(TBStatusEnum.未生效));
        String subject = String.format("应付对账单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
        // The notice goes to the bill's AppUser_ with checkRemark as the stated reason. The
        // session user is named in the subject.
        new MVDefaultSender(cpbill.getAppUser_(), subject, String.format("拒签原因：%s", checkRemark))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCPBill.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // The rule classes this workflow offers to the base class, in this order; WorkFlowCR lists
        // the same five.
        return List.of(WorkflowUser.class, WorkflowDeptJob.class,
                WorkflowBasisUser.class, WorkflowBasisDept.class, WorkflowParentUser.class);
    }
}
