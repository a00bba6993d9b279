/*
 * Runs the approval workflow for an item requisition document, with its signers chosen by the
 * department scheme that getSchemes returns. initData sets the document number and the finished
 * flag. For open documents it also fills in the subject, the remark and the dept_ option taken
 * from DeptCode_. onPass and onFail both change the status through the finance service
 * SvrChargeTranBU.update_status, to 1 and to 0. onFail first loads the head entity to find the
 * applicant to notify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.ObvoroCommon;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.finance.entity.ChargeOfficeSupplyHEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowSchemeByDept;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

/**
 * 物品领用单审核流程
 */
@Component
@Scope(value = "prototype")
@LastModified(name = "王明", date = "2023-11-30")
public class WorkFlowBU extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Only the department-based scheme is offered for this document type.
        return List.of(WorkflowSchemeByDept.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {
        data.setTb(TBType.BU.name());

        String tbNo = cdsTranH.getString("TBNo_");
        data.setTbNo(tbNo);
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        // A finished document returns here, so its subject, remark and dept_ option stay unset.
        if (data.finish()) {
            return;
        }

        String text = "";
        String code = "";
        // The subject label and code depend on the operator check. A match uses the vehicle code
        // TransferCode_, and otherwise the applicant code HCode_ is used.
        if (ObvoroCommon.isQFDeviceOperator(this)) {
            text = "申请车辆";
            code = cdsTranH.getString("TransferCode_");
        } else {
            text = "申请人";
            code = cdsTranH.getString("HCode_");
        }

        // For example, label 申请人 with HCode_ E001 gives "申请人： E001, 申请日期： " followed by the
        // TBDate_ text as stored.
        String subject = String.format("%s： %s, 申请日期： %s", text, code, cdsTranH.getString("TBDate_"));
        data.setOption("dept_", cdsTranH.getString("DeptCode_"));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // If the status update fails, DataValidateException is thrown with the service's message,
        // so the pass is stopped.
        var svr = FinanceServices.SvrChargeTranBU.update_status.callLocal(this, DataRow.of( //
                "Status_", 1, //
                "TBNo_", tbNo //
        ));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark)
            throws ServiceException, UserNotFindException, DataValidateException {
        // The head is loaded before the status changes, so an unknown number fails with
        // TBNoNotFindException and nothing is updated.
        var entityH =
                EntityOne.open(this, ChargeOfficeSupplyHEntity.class, tbNo)
                        .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // This resets Status_ to 0 whatever the current status is, and the rejection message below
        // is always sent once the update succeeds.
        var svr = FinanceServices.SvrChargeTranBU.update_status.callLocal(this, DataRow.of("Status_", 0, "TBNo_", tbNo));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
        String subject = String.format("物品领用单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
        // The rejection goes to the applicant in AppUser_.
        String userCode = entityH.get().getAppUser_();
        new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark)) //
                .append("<br/>").append("点击单号可进入单据明细页面：<a href=\"FrmChargeTranBU.modify?tbNo=%s\">%s</a>", tbNo, tbNo) //
                .send(this);
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // Both the title and the body are fixed texts. The body then names the current session
        // user as the previous approver and links to FrmChargeTranBU.modify for the document.
        new MVDefaultSender(flowUser, "您有一条物品领用单等待审核", "您有一条物品领用单等待审核") //
                .append("<br/>").append("上一个审批人为：%s", this.getSession().getUserName()) //
                .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmChargeTranBU.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The given user is told the requisition passed, with a link to its detail page.
        new MVDefaultSender(userCode, "物品领用单审核结果通知", String.format("物品领用单%s 已经审核通过", tbNo)) //
                .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmChargeTranBU.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }
}
