/*
 * Runs the approval flow for sales orders (TBType.OD) stored in the OrdH table, taking approvers
 * from the WorkflowParentUser and WorkflowSalesUser rules and using the WorkflowSchemeByAmount
 * scheme. initData builds a subject showing the responsible salesperson, the customer short name
 * and the amount, and stores the formatted amount as option amount_. onPass sets status 1 through
 * TAppTranOD.update_status. onFail resets a status-2 order to 0 and notifies its AppUser_.
 * Messages to approvers, and to the user after a pass, link to TFrmTranOD.modify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.workflow.WorkflowParentUser;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSalesUser;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "张明", date = "2023-11-30")
public class WorkFlowOD extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.OD.name());
        String cusCode = cdsTranH.getString("CusCode_");
        // TOriAmount_ is read once as a double and formatted twice with the same pattern, so the
        // subject and the option show the same text.
        double tOriAmount = cdsTranH.getDouble("TOriAmount_");
        BatchCache<CusInfoEntity> cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        // The salesperson name comes from UserList for SalesCode_, and the customer short name
        // comes from the batch cache for CusCode_; the leading span styles the salesperson part in
        // bold blue.
        String subject = String.format("<span style=\"color:blue;font-weight:bold;padding-right:0em\">主责业务：%s</span>，客户简称：%s，金额：%s",
                UserList.getName(cdsTranH.getString("SalesCode_")),
                cl.getOrDefault(CusInfoEntity::getShortName_, cusCode),
                Utils.formatFloat("0.##", tOriAmount));

        // Pattern 0.## keeps at most two decimals and drops trailing zeros, so 1000.0 becomes 1000
        // and 1234.5 stays 1234.5.
        data.setOption("amount_", Utils.formatFloat("0.##", tOriAmount));
        // Status 1 marks the chain as finished; any other value keeps it open.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(cdsTranH.getString("TBNo_"));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataException {
        ServiceSign svr = TradeServices.TAppTranOD.update_status.callLocal(this, DataRow.of(
                "TBNo_", tbNo,
                "Status_", 1));
        // A failed update becomes DataValidateException with the service message, so the error
        // reaches the caller.
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws TBNoNotFindException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "OrdH");
        // The session corporation is part of the filter, so only this corporation's order with
        // that number matches.
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        // An unknown document number throws before any row is edited.
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);

        // Only status 2 is reset to 0 and reported; any other status leaves the order and the
        // users untouched.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            // The update user and date are written with the reset and posted before the notice is
            // sent.
            ds.post();

            String subject = String.format("销售订单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            // The rejection notice goes to the AppUser_ on the order, with the reject remark as
            // its body and the current session user named as the rejecter.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranOD.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        new MVDefaultSender(flowUser, "您有一条销售订单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranOD.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "销售订单审核结果通知", String.format("销售订单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranOD.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Approvers come from two rules, with the parent-user rule listed before the sales-user
        // rule.
        return List.of(
                WorkflowParentUser.class,
                WorkflowSalesUser.class);
    }

}
