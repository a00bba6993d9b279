/*
 * Runs a receivable statement (CRBillHEntity) through the CustomWorkflow approval hooks, using the
 * same structure as WorkFlowCP but with customer data. initData takes TBNo_, Amount_, CusCode_,
 * Status_ and Remark_ from the head row. It puts the formatted amount into the subject and into
 * the amount_ option, and WorkflowSchemeByAmount is the only scheme listed. Approval writes 已生效
 * through the finance service. Rejection moves a 已送签 bill back to 未生效 and notifies its AppUser_.
 * Every message links to FrmTranCRBill.modify.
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
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.finance.entity.CRBillHEntity;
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

@Component
@Scope("prototype")
public class WorkFlowCR extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {
        data.setTb(TBType.CR.name());

        String tbNo = cdsTranH.getString("TBNo_");
        // The pattern "0.##" gives at most two decimals with no trailing zeros; for example 88.10
        // becomes "88.1" and 50.0 becomes "50".
        String amount = Utils.formatFloat("0.##", cdsTranH.getDouble("Amount_"));
        // Customer short names are looked up with CusCode_ as the key; there is no supplier branch
        // like the one in WorkFlowCO.
        var cusBatch = EntityQuery.findBatch(this, CusInfoEntity.class);
        String subject = String.format("应收对象：%s，应收金额：%s",
                cusBatch.getOrDefault(CusInfoEntity::getShortName_, cdsTranH.getString("CusCode_")), amount);

        data.setOption("amount_", amount);
        // The flow counts as finished only when Status_ is 已生效, the value onPass sets.
        data.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The previous approver named here is the current session user, not the next approver
        // flowUser.
        new MVDefaultSender(flowUser, "您有一笔应收对账单等待审核",
                String.format("上一个审批人为：%s", this.getSession().getUserName()))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCRBill.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Sets Status_ to 已生效. On failure the service output's message is thrown as
        // DataValidateException.
        var svr = FinanceServices.SvrTranCRBill.updateStatus
                .callLocal(this, DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The approval notice goes to userCode with the bill number in the body.
        new MVDefaultSender(userCode, "应收对账单审核结果通知", String.format("应收对账单： %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCRBill.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // A missing bill throws TBNoNotFindException instead of returning.
        EntityOne<CRBillHEntity> entityH = EntityOne.open(this, CRBillHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        var crbill = entityH.get();

        // Bills in any status other than 已送签 are left untouched, and no message is sent.
        if (crbill.getStatus_() != TBStatusEnum.已送签) {
            return;
        }

        // The change to 未生效 is written before the rejection notice is sent.
        entityH.update(item -> item.setStatus_(TBStatusEnum.未生效));
        String subject = String.format("应收对账单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
        // The notice goes to AppUser_ from the entity read before the update; checkRemark is given
        // as the reason.
        new MVDefaultSender(crbill.getAppUser_(), subject, String.format("拒签原因：%s", checkRemark))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCRBill.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Returns the same five rule classes as WorkFlowCP, in the same order.
        return List.of(WorkflowUser.class, WorkflowDeptJob.class,
                WorkflowBasisUser.class, WorkflowBasisDept.class, WorkflowParentUser.class);
    }
}
