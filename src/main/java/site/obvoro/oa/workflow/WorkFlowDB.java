/*
 * Runs the approval workflow for DB documents, which the messages call outsourced purchase orders.
 * initData builds the subject and the amount option from the header row. onPass sets status 1
 * through the local trade status service. onFail resets a status-2 PurH row to 0 and notifies its
 * AppUser_. The notify callbacks send messages linking to FrmTranDB.modify. The header amount is
 * used as given, with no fallback lookup when it is zero.
 */
package site.obvoro.oa.workflow;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope(value = SCOPE_PROTOTYPE)
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowDB extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Returns an immutable list holding only the amount-based scheme.
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {
        data.setTb(TBType.DB.name());

        String tbNo = cdsTranH.getString("TBNo_");
        String supCode = cdsTranH.getString("SupCode_");
        double amount = cdsTranH.getDouble("Amount_");
        data.setTbNo(tbNo);
        // Finish is true only for status 1, the value onPass writes.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        // 自定义业务数据填充
        var sl = EntityQuery.findBatch(this, SupInfoEntity.class);

        String subject = String.format("供应商简称：%s，金额：%s", //
                sl.getOrDefault(SupInfoEntity::getShortName_, supCode), Utils.formatFloat("0.##", amount));
        // The option is formatted with the same 0.## pattern as the subject, so the two always
        // show identical amount text.
        data.setOption("amount_", Utils.formatFloat("0.##", amount));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // The status call runs locally with status 1. A failure is raised as a
        // DataValidateException carrying the service message.
        ServiceSign svr = TradeServices.TAppTranDA.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark)
            throws TBNoNotFindException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "PurH");
        // Restricts the lookup to the current corporation, with tbNo passed through
        // Utils.safeString.
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), Utils.safeString(tbNo));
        ds.open();
        // With no row found, nothing is changed and no message is sent.
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        // Only status 2 is rolled back to 0 and stamped with the current user and time, followed
        // by a rejection notice to AppUser_. Any other status leaves the row as it is.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            String subject = String.format("委外采购订单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranDB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject)
            throws UserNotFindException {
        // Tells the next approver an order awaits review, with the workflow subject and a link to
        // the order.
        new MVDefaultSender(flowUser, "您有一条委外采购订单等待审核", subject) //
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranDB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Sent after approval completes. The body carries only the order link.
        new MVDefaultSender(userCode, "委外采购订单审核结果通知", String.format("委外采购订单 %s 已经审核通过", tbNo)) //
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranDB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

}
