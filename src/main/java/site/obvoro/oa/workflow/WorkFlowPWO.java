/*
 * Runs sign-off for a production work order, whose status is an integer where, per the comment in
 * onPass, 0 is not reviewed, 1 is reviewed and 2 is in review. initData maps the header row to
 * ProductionWorkOrderEntity and builds a subject from the order date, delivery date, customer code
 * and the creator's display name, while getSchemes returns no schemes. onPass sets status 1
 * through a local service call and throws if it fails. onFail resets an order in status 2 to 0 and
 * messages its creator, except when the creator has one fixed code.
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
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.entity.ProductionWorkOrderEntity;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@LastModified(main = "示例作者甲", name = "示例作者甲", date = "2024-03-02")
@Component
@Scope("prototype")
public class WorkFlowPWO extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {

        // asEntity maps the header columns onto the entity so the typed getters below can be used.
        var entity = cdsTranH.asEntity(ProductionWorkOrderEntity.class);
        data.setTb(TBType.PWO.name());
        // Finish is true only for status 1, so an order in status 0 or 2 is still open to
        // sign-off.
        data.setFinish(entity.getStatus_() == 1);
        data.setTbNo(entity.getTb_no_());
        // The creator code is turned into a display name through UserList before it goes into the
        // subject.
        data.setSubject(String.format("下单日期：%s， 交货日期：%s， 客户名称编码：%s， 制单人：%s",
                entity.getTb_date_(), entity.getReceive_date_(), entity.getCus_code_(), UserList.getName(entity.getCreate_user_())));
        data.setRemark(entity.getRemark_());
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject argument is used as the message body, followed by a link to the order.
        new MVDefaultSender(flowUser, "您有一条生产评估单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmProductionWorkOrder.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "生产评估单审核结果通知", String.format("生产评估单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmProductionWorkOrder.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }


    /**
     * getDataOutElseThrow raises when the service call fails, so a failed update ends the pass
     * with an exception instead of going on silently.
     */
    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {

        // 1、修改单据状态
        // 更改单据状态值0为未审核  1为已审核  2为审核中（已送签）
        TradeServices.SvrProductionWorkOrder.updateStatus
                .callLocal(this, DataRow.of("tb_no_", tbNo, "status_", 1))
                .getDataOutElseThrow();
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // 1、修改单据状态
        var head = EntityOne.open(this, ProductionWorkOrderEntity.class,tbNo)//查询单头
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Any status other than 2 leaves the order unchanged and sends no rejection message.
        if(head.get().getStatus_() == 2){//单据状态为审核中2，才可以驳回，实现防并发情况重复操作
            head.update(item->{//更新PWOH单据为未审核
                item.setStatus_(0);
            });
            // 3、发送驳回消息
            if(!"99900101".equals(head.get().getCreate_user_())){
                // 单据主人为 99900101 时不发送驳回消息
                String subject = String.format("生产评估单 %s 已被 %s 拒签", tbNo,
                        this.getSession().getUserName());
                // The rejecting user's name goes into the title and the reason into the body, so
                // the creator sees both without opening the order.
                new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark))
                        .append("<br/>")
                        .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmProductionWorkOrder.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                        .send(this);
            }
        }
        
    }


}
