/*
 * Drives the approval flow for customer-complaint documents (TBType.KS) by overriding the
 * CustomWorkflow hooks. initData turns the complaint header row into WorkflowData, with a subject
 * built from the part, lot number and cause. The notify and after-pass hooks send messages that
 * link to FrmTranKS.modify for the document number. onPass asks the SvrTranKS service to set
 * status 1, and onFail sets a status-2 header back to 0 and tells its creator the reason for
 * rejection.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.LastModified;
import cn.cerc.ui.vcl.UIUrl;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.entity.CustomerComplaintHEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.pdm.entity.PartinfoEntity;

@Component
@Scope("prototype")
@LastModified(name = "张明", date = "2023-11-30")
public class WorkFlowKS extends CustomWorkflow {

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        CustomerComplaintHEntity head = cdsTranH.asEntity(CustomerComplaintHEntity.class);
        String partCode = head.getPart_code_();
        // The part name shown in the subject is read through a batch cache of part records for
        // partCode, using the getDesc_ field.
        BatchCache<PartinfoEntity> partList = EntityQuery.findBatch(this, PartinfoEntity.class);
        String partName = partList.getOrDefault(PartinfoEntity::getDesc_, partCode);
        UIUrl partUrl = new UIUrl().setSite("TFrmPartInfo.modify")
                .putParam("partCode", partCode)
                .setText(partName);
        // The UIUrl is inserted with %s, so its toString output is what appears in the subject,
        // followed by the lot number and the cause.
        String subject = String.format("商品名称：%s，批号：%s，不良原因：%s", partUrl, head.getLot_no_(), head.getCause_());
        // Only status 1 marks the flow as finished; any other status leaves it open.
        data.setFinish(head.getStatus_() == 1);
        data.setTbNo(head.getTb_no_());
        data.setSubject(subject);
        data.setRemark(head.getRemark_());
        data.setTb(TBType.KS.name()); // 单据类型
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // 发送给下一审核人
        new MVDefaultSender(flowUser, "您有一条客诉登记等待审核", subject)
                .append("<br/>").append(
                String.format("点击单号可进入单据明细页面：<a href=\"FrmTranKS.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "客诉登记审核结果通知",
                String.format("客诉登记%s 已经审核通过", tbNo))
                .append("<br/>").append(
                        String.format("点击单号可进入单据明细页面：<a href=\"FrmTranKS.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // 调用SvrTranKS服务
        ServiceSign svr = CrmServices.SvrTranKS.updateStatus.callLocal(this, DataRow.of("tb_no_", tbNo,
                "status_", 1));
        // A failed status update is raised as DataQueryException carrying the service message, so
        // the failure reaches the caller instead of being ignored.
        if (svr.isFail())
            throw new DataQueryException(svr.dataOut().message());
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // A missing document number throws TBNoNotFindException before any status is checked.
        EntityOne<CustomerComplaintHEntity> head = EntityOne.open(this, CustomerComplaintHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only a header in status 2 is reset to 0 and reported; in any other status the rejection
        // changes nothing here and no message is sent.
        if (head.get().getStatus_() == 2) {
            head.update(item ->
                item.setStatus_(0)
            );
            // The rejection notice goes to the creator unless the creator code equals this fixed
            // code, in which case the status is still reset but no one is told.
            if (!"99900101".equals(head.get().getCreate_user_())) {

                // The rejecting user is the current session user, whose name goes into the
                // subject; the reject remark becomes the message body.
                String subject = String.format("客诉登记单 %s 已被 %s 拒签", tbNo, getSession().getUserName());

                new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark))
                        .append("<br/>").append(
                                String.format("点击单号可进入单据明细页面：<a href=\"FrmTranKS.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                        .send(this);
            }

        }
    }

}
