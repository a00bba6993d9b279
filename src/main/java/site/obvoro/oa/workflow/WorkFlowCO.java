/*
 * Runs a cost estimate document (PCostEstimateHEntity) through the CustomWorkflow approval hooks.
 * initData builds the WorkflowData summary from the head row. The notify hooks send messages
 * through MVDefaultSender, each with a link to FrmTranCO.modify for the document number. onPass
 * and onFail change the head's status_: onPass writes 1, which initData reads as finished, and
 * onFail turns a status of 2 back into 0. The bean is prototype-scoped and keeps no fields of its
 * own.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.pdm.entity.PCostEstimateHEntity;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(main = "王伟", name = "王伟", date = "2024-03-02")
public class WorkFlowCO extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        PCostEstimateHEntity head = cdsTranH.asEntity(PCostEstimateHEntity.class);

        data.setTb(TBType.CO.name());
        // Only status 1, the value onPass writes, counts as finished; 0 and 2, the values onFail
        // handles, leave the flow open.
        data.setFinish(head.getStatus_() == 1);
        data.setTbNo(head.getTb_no_());

        String cusCode = head.getCus_code_();
        // Both caches are built before the branch, but only one of them is read for a given code.
        BatchCache<CusInfoEntity> cusList = EntityQuery.findBatch(this, CusInfoEntity.class);
        BatchCache<SupInfoEntity> supList = EntityQuery.findBatch(this, SupInfoEntity.class);

        String cusName;
        // A code starting with "S" is looked up as a supplier and any other code as a customer, so
        // "S001" is read from supList and "C001" from cusList.
        if (cusCode.startsWith("S")) {
            cusName = supList.getOrDefault(SupInfoEntity::getShortName_, cusCode);
        } else {
            cusName = cusList.getOrDefault(CusInfoEntity::getShortName_, cusCode);
        }

        // The subject lists the target's short name, the finished part code, the quantity and the
        // total cost.
        data.setSubject(String.format("适用对象：%s， 制成品料号：%s， 料品数量：%s， 总成本：%s",
                cusName, head.getPart_code_(), head.getNum_(), head.getTotal_amount_()));
        data.setRemark(head.getRemark_());
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The body is the subject that was passed in, followed by the document link.
        new MVDefaultSender(flowUser, "您有一条成本估价单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "成本估价单审核结果通知", String.format("成本估价单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // Writes status 1 through the local service; getDataOutElseThrow throws when the call
        // fails instead of returning.
        PdmServices.SvrTranCO.updateStatus
                .callLocal(this, DataRow.of("tb_no_", tbNo, "status_", 1))
                .getDataOutElseThrow();
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // An unknown document number throws TBNoNotFindException instead of returning.
        EntityOne<PCostEstimateHEntity> head = EntityOne.open(this, PCostEstimateHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only a head in status 2 is changed; any other status returns with no update and no
        // message, so a repeated rejection does nothing.
        if (head.get().getStatus_() != 2) {
            return;
        }

        // The reset to 0 comes before the creator check, so it happens even when no notice is
        // sent.
        head.update(item -> item.setStatus_(0));

        // 创建人为该账号时无需发送通知
        if ("99900101".equals(head.get().getCreate_user_())) {
            return;
        }

        // The rejecting user's name is taken from the current session, and checkRemark becomes the
        // message body.
        String subject = String.format("成本估价单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
        new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranCO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
