/*
 * Carries the approval workflow for a sales change document of type UB as a set of CustomWorkflow
 * hooks. initData fills the WorkflowData from the header row and turns each detail line into one
 * HTML subject line. onNotifyNextUser and onAfterPass send linked messages to the next approver
 * and to the given user. onPass sets the document to 已生效 through the SvrTranUB status service, and
 * onFail moves a 已送签 document back to 未生效 and tells its creator. Every hook works from the
 * document number, which ties them to the same header.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;

import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.entity.Tranb1ChangeBEntity;
import site.obvoro.common.trade.entity.Tranb1ChangeHEntity;

/**
 * 销售单变更单审核流程
 */
@Component
@Scope("prototype")
public class WorkFlowUB extends CustomWorkflow {

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        // The document number keys both the detail lookup below and the tbNo stored on the
        // workflow data.
        String tbNo = cdsTranH.getString("tb_no_");
        //查询单据明细
        Set<Tranb1ChangeBEntity> tranb1ChangeB = EntityQuery.findMany(this, Tranb1ChangeBEntity.class, tbNo);
        // Each detail line adds one formatted line ending in <br>. Lines follow the Set's
        // iteration order, and an empty detail set leaves the subject as an empty string.
        StringBuilder subject = new StringBuilder();
        tranb1ChangeB.forEach(item -> {
            subject.append(String.format("单号 %s， 序 %d， 数量 %.0f， 价格 %.2f， 原数量 %.0f， 原价格 %.2f",
                    item.getSrc_no_(), item.getSrc_it_(), item.getNum_(), item.getPrice_(), item.getSrc_num_(), item.getSrc_price_())).append("<br>");
        });
        data.setTb(TBType.UB.name());
        data.setTbNo(tbNo);
        data.setSubject(subject.toString());
        // Finish is true only when the header status equals 已生效. Any other status leaves the flow
        // open.
        data.setFinish(cdsTranH.getEnum("status_", TBStatusEnum.class) == TBStatusEnum.已生效);
        data.setRemark(cdsTranH.getString("remark_"));
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The approver gets a fixed title and body, two line breaks, then a link to
        // FrmTranUB.modify that carries the document number.
        new MVDefaultSender(flowUser, "您有一张销售单变更单等待审核", "您有一张销售单变更单等待审核").append("<br/>")
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranUB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // 审核通过之后发送销售单变更单审核结果通知
        new MVDefaultSender(userCode, "销售单变更单审核结果通知", String.format("销售单变更单%s已经审核通过", tbNo)).append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranUB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // The new status goes through the local SvrTranUB.update_status service, with the status
        // and document number as its input row, rather than through a direct entity write.
        ServiceSign svr = TradeServices.SvrTranUB.update_status.callLocal(this, DataRow.of(
                "Status_", TBStatusEnum.已生效,
                "TBNo_", tbNo
        ));
        // stopRun receives the service's message and failure flag, so a failed status update is
        // reported instead of dropped.
        DataValidateException.stopRun(svr.message(), svr.isFail());
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // The header is loaded by document number and its entity is read once. The later creator
        // lookup uses this same instance.
        EntityOne<Tranb1ChangeHEntity> head = EntityOne.open(this, Tranb1ChangeHEntity.class, tbNo);
        Tranb1ChangeHEntity headEntity = head.get();
        //只有已送签的单据可以审核拒绝重置为未生效
        if (headEntity.getStatus_() != TBStatusEnum.已送签) {
            // A document in any status other than 已送签 is left unchanged, and no message is sent.
            return;
        }
        // Only the status field is written, so the creator read later from headEntity stays
        // current.
        head.update(item -> {
            item.setStatus_(TBStatusEnum.未生效);
        });
        //创建者不是 99900101 时才发送拒签消息
        if (!"99900101".equals(headEntity.getCreate_user_())) {
            // The rejecter named in the subject is the current session user. A creator with code
            // 99900101 gets no message.
            String subject = String.format("销售单变更单 %s 已被 %s 拒签", tbNo, super.getSession().getUserName());
            new MVDefaultSender(headEntity.getCreate_user_(), subject,
                    String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranUB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

}
