/*
 * Handles approval for PIR prototype inspection reports using integer status codes on
 * PrototypeInspectionReportEntity. initData maps the header row onto that entity and treats
 * status_ 1 as finished. It builds a subject from document date, work order number, kit model and
 * the creator's display name. Each next approver receives a subject with a link, and final
 * approval messages the given user. Passing writes status_ 1 through
 * SvrPrototypeInspectionReport.updateStatus. Rejecting turns status_ 2 into 0 and tells the
 * creator, unless the creator code is 99900101.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.qcManage.QCManageServices;
import site.obvoro.common.qcManage.entity.PrototypeInspectionReportEntity;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(main = "孙七", name = "孙七", date = "2024-03-02")
public class WorkFlowPIR extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // An empty list means this flow adds no approval scheme of its own.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        // The row is read through the entity, so fields use the entity's snake-style getters such
        // as getTb_no_ instead of column names like TBNo_.
        PrototypeInspectionReportEntity entity = cdsTranH.asEntity(PrototypeInspectionReportEntity.class);

        data.setTb(TBType.PIR.name());

        // status_ 1 is the value onPass writes, so a report already passed opens as finished; 0
        // and 2 leave it open.
        data.setFinish(entity.getStatus_() == 1);

        data.setTbNo(entity.getTb_no_());

        // UserList.getName turns the creator code into a display name for the subject.
        data.setSubject(String.format("单据日期：%s， 工单号：%s， 套件型号：%s， 制单人：%s", entity.getTb_date_(), entity.getManage_no_(), entity.getKit_model_(), UserList.getName(entity.getCreate_user_())));

        data.setRemark(entity.getOther_issues_());

    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject argument becomes the message body, with a link to
        // FrmPrototypeInspectionReport.modify appended.
        new MVDefaultSender(flowUser, "您有一条样机检测单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPrototypeInspectionReport.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "样机检测单审核结果通知", String.format("样机检测单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPrototypeInspectionReport.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // getDataOutElseThrow raises when the service call fails, so the pass only ends normally
        // after status_ is set to 1.
        QCManageServices.SvrPrototypeInspectionReport.updateStatus.callLocal(this, DataRow.of("tb_no_", tbNo, "status_", 1))
                .getDataOutElseThrow();
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // A missing report raises TBNoNotFindException before any change.
        EntityOne<PrototypeInspectionReportEntity> head = EntityOne.open(this, PrototypeInspectionReportEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only status_ 2 is reset, to 0; any other value skips both the update and the message.
        if (head.get().getStatus_() == 2) {
            head.update(item -> item.setStatus_(0));
            // 制单人为 99900101 时不发送拒签通知
            if ("99900101".equals(head.get().getCreate_user_())) {
                // The reset has already been applied when this returns, so a report created by
                // 99900101 is still set back to 0, just without a message.
                return;
            }
            // 通知发送签核的人拒签了
            String subject = String.format("样机检测单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The creator receives the rejection reason and a link back to the report, with the
            // rejecting user's name taken from the current session.
            new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPrototypeInspectionReport.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

}
