/*
 * Runs the approval flow for documents typed TBType.MK, whose headers live in the OrdH table.
 * initData builds the subject from the document number, customer short name and planned delivery
 * date. The notify and after-pass hooks send messages linking to TFrmTranMK.modify. onPass sets
 * status 1 through the TAppTranOD update_status service. onFail reads the OrdH row for the current
 * corporation, resets status 2 to 0 with the update user and time, then tells the AppUser_ of that
 * row.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;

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
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
public class WorkFlowMK extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Returns an empty list, so this flow supplies no approval schemes of its own.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        // The header row is read by the column names TBNo_, CusCode_, OutDate_, Status_ and
        // Remark_; renaming any of them breaks this mapping.
        String tbNo = cdsTranH.getString("TBNo_");

        // 获取客户简称
        BatchCache<CusInfoEntity> cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        // The customer short name is read through the batch cache for the CusCode_ value.
        String cusName = cl.getOrDefault(CusInfoEntity::getShortName_, cdsTranH.getString("CusCode_"));
        String subject = String.format("单号： %s 客户简称： %s 计划交期： %s", tbNo, cusName, cdsTranH.getDatetime("OutDate_").toString());

        data.setTb(TBType.MK.name()); // 单据类型
        data.setTbNo(tbNo); // 单据号
        data.setSubject(subject); // 单据标题
        // Status 1 marks the chain as finished; any other value keeps it open.
        data.setFinish(cdsTranH.getInt("Status_") == 1); // 单据是否完成（审批链结束）
        data.setRemark(cdsTranH.getString("Remark_")); // 单据备注
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        new MVDefaultSender(flowUser, "您有一条生产订单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranMK.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "生产订单审核结果通知", String.format("生产订单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranMK.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        ServiceSign svr = TradeServices.TAppTranOD.update_status.callLocal(this, DataRow.of(
                "TBNo_", tbNo,
                "Status_", 1));
        if (svr.isFail()) {
            // The service message is rethrown as DataValidateException, so a failed status update
            // stops the pass and reaches the caller.
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "OrdH");
        // Filtering by the session corporation as well as TBNo_ keeps a document with the same
        // number in another corporation from matching.
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        // No matching row means the document number is unknown, so TBNoNotFindException is thrown
        // before anything is changed.
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);

        // Only status 2 is reset and reported; any other status leaves the row and the users
        // untouched.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            // The reset is posted before the notice is built and sent, and the update user and
            // date record who rejected the document and when.
            ds.post();

            String subject = String.format("生产订单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            // The notice goes to the AppUser_ stored on the row, read after the post.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranMK.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

}
