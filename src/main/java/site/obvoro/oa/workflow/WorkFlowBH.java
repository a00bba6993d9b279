/*
 * Runs the approval workflow for a nonconforming-part handling document by filling in the hooks of
 * CustomWorkflow. initData copies the head row into WorkflowData. onPass sets the document status
 * to 1 through a local service call, and onAfterPass then tells the given user that the document
 * passed. onFail reloads the head, turns status 2 back to 0, and messages the creator. The class
 * has Spring prototype scope, so each lookup gets a new instance.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.LastModified;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.qcManage.QCManageServices;
import site.obvoro.common.qcManage.entity.UnqualifiedPartHEntity;

/**
 * 不合格品处理流程
 */
@Component
@Scope("prototype")
@LastModified(name = "王明", date = "2023-11-30")
public class WorkFlowBH extends CustomWorkflow {

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {
        UnqualifiedPartHEntity head = cdsTranH.asEntity(UnqualifiedPartHEntity.class);
        // A head status of 1 marks the flow as already finished, and any other status leaves it
        // open for signing.
        data.setFinish(head.getStatus_() == 1);
        data.setTbNo(head.getTb_no_());
        data.setSubject("您有一条不合格品处理单等待签核");
        data.setRemark(head.getRemark_());
        data.setTb(TBType.BH.name());
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The message links to FrmTranBH.modify. The document number is used both as the tbNo
        // query value and as the link text.
        new MVDefaultSender(flowUser, "您有一条不合格品处理单等待审核", subject) //
                .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranBH.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "不合格品处理单审核结果通知", String.format("不合格品处理单%s 已经审核通过", tbNo)) //
                .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranBH.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // The status is written through the QC service rather than directly. If the call fails,
        // its message is rethrown as DataQueryException, so the pass is stopped.
        ServiceSign svr = QCManageServices.SvrTranBH.updateStatus.callLocal(this,
                DataRow.of("tb_no_", tbNo, "status_", 1));
        if (svr.isFail()) {
            throw new DataQueryException(svr.dataOut().message());
        }
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        //更新不合格品处理单审核标记  如果是被拒签则还原为0
        var head = EntityOne.open(this, UnqualifiedPartHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));

        // Only a head in status 2 is reset to 0. Any other status leaves the record unchanged and
        // sends no rejection message. A missing document number has already thrown
        // TBNoNotFindException on the load above.
        if (head.get().getStatus_() == 2) {
            head.update(item -> item.setStatus_(0));

            //如果不是系统创建的单据 才发送拒签邮件
            if (!"99900101".equals(head.get().getCreate_user_())) {
                // The subject names the current session user as the one who rejected the document.
                // The reason from checkRemark goes into the body.
                String subject = String.format("不合格品处理单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
                new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark)) //
                        .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranBH.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                        .send(this);
            }
        }
    }
}
