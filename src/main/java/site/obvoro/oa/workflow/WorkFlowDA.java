/*
 * Runs the approval workflow for DA purchase orders. initData fills WorkflowData from a header row
 * and stores the amount as an option. The callbacks then handle each outcome: a pass sets status 1
 * through the local trade service, and a rejection resets a status-2 PurH row to 0 and messages
 * its AppUser_. Each remaining callback sends a message linking to TFrmTranDA.modify. The class is
 * a prototype-scoped Spring bean, so each lookup gets a fresh instance.
 */
package site.obvoro.oa.workflow;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.entity.Purh;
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
@LastModified(name = "王五", date = "2024-01-17")
public class WorkFlowDA extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Returns an immutable one-element list holding only the amount-based scheme.
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {
        data.setTb(TBType.DA.name());

        String tbNo = cdsTranH.getString("TBNo_");
        String supCode = cdsTranH.getString("SupCode_");
        double amount = cdsTranH.getDouble("Amount_");
        // Finish is true only when the header status is exactly 1, the same value onPass writes.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(tbNo);
        // A zero or negative header amount counts as missing, so the amount is read from the Purh
        // entity with the same number, or a DataQueryException naming the number is thrown. For
        // example, Amount_ 0 with a Purh amount of 800 gives 800.
        if (amount <= 0) {
            amount = EntityOne.open(this, Purh.class, tbNo) //
                    .isEmptyThrow(() -> new DataQueryException("找不到单据编号：%s", tbNo)) //
                    .get().getAmount_();
        }
        // String.valueOf keeps the raw double text, so 1500 is stored as "1500.0", while the
        // subject uses the 0.## pattern.
        data.setOption("amount_", String.valueOf(amount));
        // 自定义业务数据填充
        var sl = EntityQuery.findBatch(this, SupInfoEntity.class);
        String salesCode = cdsTranH.getString("SalesCode_");
        // The subject is HTML: the handler's name is shown in bold blue, followed by the supplier
        // short name and the amount.
        String subject = String.format(
                "<span style=\"color:blue;font-weight:bold;padding-right:0em\">经办人员：%s</span>，供应商简称：%s，金额：%s",
                UserList.getName(salesCode), sl.getOrDefault(SupInfoEntity::getShortName_, supCode),
                Utils.formatFloat("0.##", amount));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataException {
        // Approval is written by a local call to the trade status service with status 1. A failed
        // call becomes a DataValidateException carrying the service message.
        ServiceSign svr = TradeServices.TAppTranDA.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws TBNoNotFindException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "PurH");
        // The current corporation filter keeps the lookup in this account, and tbNo passes through
        // Utils.safeString before it is formatted into the SQL.
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), Utils.safeString(tbNo));
        ds.open();
        // An unknown number stops here, before any change or message.
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);

        // Only status 2 is reset to 0, stamped with the rejecting user and time. Any other status
        // leaves the row untouched and sends nothing.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            String subject = String.format("采购订单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The rejection notice goes to the AppUser_ of the same row, carrying the remark and a
            // link back to the order.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark)).append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranDA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        new MVDefaultSender(flowUser, "您有一条采购订单等待审核", subject) //
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranDA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        if ("240001".equals(this.getCorpNo())) { // 指定帐套发送更多信息
            var optional = EntityQuery.findOne(this, Purh.class, tbNo);
            var supList = EntityQuery.findBatch(this, SupInfoEntity.class);
            // If no Purh row matches, this branch sends no message at all, while the else branch
            // always sends one.
            if (optional.isPresent()) {
                var purh = optional.get();
                String supName = supList.getOrDefault(SupInfoEntity::getShortName_, purh.getSupCode_());
                new MVDefaultSender(userCode, "采购订单审核结果通知", String.format("采购订单 %s 已经审核通过", tbNo)) //
                        .append("<br/>")
                        .append("单据日期：%s，采购单号：<a href='TFrmTranDA.modify?tbNo=%s'>%s</a>，供应商：%s，币别：%s，金额：%s，管理编号：%s，备注：%s，印数：%s", //
                                purh.getTBDate_(), tbNo, tbNo, supName, //
                                purh.getCurrency_(), purh.getAmount_(), purh.getManageNo_(), purh.getRemark_(), purh.getPrintTimes_())
                        .send(this);
            }
        } else {
            // Any other corporation gets only the generic approval notice with the order link.
            new MVDefaultSender(userCode, "采购订单审核结果通知", String.format("采购订单 %s 已经审核通过", tbNo)) //
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranDA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }
}
