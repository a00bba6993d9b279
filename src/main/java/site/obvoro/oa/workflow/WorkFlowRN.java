/*
 * Handles approval of documents read as PurReceiptHEntity, with status_ values 0, 1 and 2 driving
 * the flow. initData marks the document finished at status 1 and builds the summary from the
 * supplier short name and the document date. onPass asks the stock service to set status 1, and
 * onFail moves a status 2 document back to 0. The approver notice, the rejection notice to the
 * creator and the pass notice to userCode each carry a link to FrmTranRN.modify. getSchemes
 * returns an empty list.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.entity.PurReceiptHEntity;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.stock.StockServices;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

/**
 * 采购单据审核
 */
@Component
@Scope("prototype")
@LastModified(name = "周文", date = "2024-01-19")
public class WorkFlowRN extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        // The header row is read as PurReceiptHEntity, so fields are reached through entity
        // getters rather than column strings.
        var entity = cdsTranH.asEntity(PurReceiptHEntity.class);
        data.setTb(TBType.RN.name());
        // Status 1 is the passed state, the same value onPass writes through the stock service.
        data.setFinish(entity.getStatus_() == 1);
        data.setTbNo(entity.getTb_no_());
        var supCode = entity.getSup_code_();
        var supList = EntityQuery.findBatch(this, SupInfoEntity.class);
        // The supplier short name comes from the batch SupInfoEntity lookup, keyed by sup_code_.
        data.setSubject(String.format("供应商简称：%s， 日期：%s", supList.getOrDefault(SupInfoEntity::getShortName_, supCode),
                entity.getTb_date_()));
        data.setRemark(entity.getRemark_());
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject built in initData becomes the message body, followed by the document link.
        new MVDefaultSender(flowUser, "您有一条采购暂收单等待审核", subject) //
                .append("<br/>") //
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranRN.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "采购暂收单审核结果通知", String.format("采购暂收单%s 已经审核通过", tbNo)) //
                .append("<br/>") //
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranRN.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int step, String checkRemark) throws ServiceException, DataException {
        // Passing writes status_ 1 through SvrTranRN.updateStatus. A failed call is rethrown as
        // DataQueryException carrying the service message.
        ServiceSign svr = StockServices.SvrTranRN.updateStatus.callLocal(this,
                DataRow.of("tb_no_", tbNo, 
                        "status_", 1));
        if (svr.isFail()) {
            throw new DataQueryException(svr.dataOut().message());
        }
    }

    @Override
    protected void onFail(String tbNo, int step, String checkRemark) throws ServiceException, UserNotFindException {
        // The header is loaded by tbNo, and an empty result throws TBNoNotFindException, so a
        // rejection for an unknown number fails.
        EntityOne<PurReceiptHEntity> head = EntityOne.open(this, PurReceiptHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));

        // Only status 2 is reverted to 0. Any other status leaves the header untouched and sends
        // nothing.
        if (head.get().getStatus_() == 2) {
            head.update(item -> {
                item.setStatus_(0);
            });
            // A creator equal to 99900101 gets no message. Otherwise the rejection notice goes to
            // the creator, with a link to FrmTranRN.modify.
            if (!"99900101".equals(head.get().getCreate_user_())) {
                var subject = String.format("采购暂收单 %s 已被 %s 拒签", //
                        tbNo, this.getSession().getUserName());// 消息标题
                new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark)) //
                        .append("<br/>") //
                        .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranRN.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                        .send(this);
            }

        }
    }
}
