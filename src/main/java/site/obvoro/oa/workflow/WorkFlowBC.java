/*
 * Drives approval for a sales document using the amount-based scheme, with the subject built
 * around customer credit exposure. initData returns early for a document whose Status_ is 1.
 * Otherwise it reads the customer's credit limit and outstanding receivable from cusinfo and
 * computes how far this document would exceed the limit. The subject comes either from a fixed
 * HTML template or from a registered WorkFlowBC_initDataImpl plugin. The outcome hooks update
 * Status_ through the trade service or the TranB1H table, and send messages.
 */
package site.obvoro.oa.workflow;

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
import cn.cerc.ui.plugins.PluginsFactory;
import cn.cerc.ui.plugins.PluginsImpl;

import java.util.List;
import java.util.Optional;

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

/**
 * 销售单
 *
 */
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowBC extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.BC.name());

        String tbNo = cdsTranH.getString("TBNo_");
        String cusCode = cdsTranH.getString("CusCode_");
        double tOriAmount = cdsTranH.getDouble("TOriAmount_");
        // An already effective document, with Status_ 1, needs no subject, number or amount
        // option.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        if (data.finish()) {
            return;
        }

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select AllowAmount_,ARAmount_ from %s ", "cusinfo");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("Code_", cusCode).build();
        ds.open();
        // A missing customer row stops the workflow setup with a validation error instead of
        // computing with zero credit figures.
        if (ds.eof()) {
            throw new DataValidateException(String.format("客户代码 %s 不存在", cusCode));
        }
        double allowAmount = ds.getDouble("AllowAmount_");
        double arAmount = ds.getDouble("ARAmount_");
        // The amount is the exposure above the credit limit including this document. For example,
        // with a limit of 10000, an outstanding 8000 and this document at 3000, the result is
        // 1000; a negative value means the limit is not reached.
        double amount = arAmount + tOriAmount - allowAmount;

        // The "amount_" option holds the document total, not the over-limit figure, so the amount
        // scheme sees the sale value.
        data.setOption("amount_", String.valueOf(tOriAmount));
        var cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        String subject;

        // At most one plugin is asked for; with none registered, the built-in template is used.
        Optional<WorkFlowBC_initDataImpl> plugin = PluginsFactory.getPluginsOne(this, WorkFlowBC_initDataImpl.class);
        if (plugin.isEmpty()) {
            // The HTML subject highlights the responsible salesperson and formats each figure with
            // "0.##", so 1234.5 shows as 1234.5 and 1000.0 as 1000.
            subject = String.format(
                    "<span style=\"color:blue;font-weight:bold;padding-right:0em\">主责业务：%s</span>，客户简称：%s，授信额度：%s元，不含本单欠款：%s元，本单金额：%s元，超出信用额度（含本单）：%s元",
                    UserList.getName(cdsTranH.getString("SalesCode_")),
                    cl.getOrDefault(CusInfoEntity::getShortName_, cusCode),
                    Utils.formatFloat("0.##", allowAmount),
                    Utils.formatFloat("0.##", arAmount),
                    Utils.formatFloat("0.##", tOriAmount),
                    Utils.formatFloat("0.##", amount));
        } else {
            // The plugin receives already formatted strings under fixed keys, plus the delivery
            // address, and returns the full subject text.
            DataRow dataRow = new DataRow();
            dataRow.setValue("CusName_", cl.getOrDefault(CusInfoEntity::getShortName_, cusCode));
            dataRow.setValue("AllowAmount_", Utils.formatFloat("0.##", allowAmount));
            dataRow.setValue("ArAmount_", Utils.formatFloat("0.##", arAmount));
            dataRow.setValue("TOriAmount_", Utils.formatFloat("0.##", tOriAmount));
            dataRow.setValue("Amount_", Utils.formatFloat("0.##", amount));

            dataRow.setValue("Address_", cdsTranH.getString("Address_"));
            subject = plugin.get().initData_addSubject(dataRow);
        }

        data.setTbNo(tbNo);
        data.setSubject(subject);
        // The remark comes from PayRemark_, not Remark_ as it does for the other document types.
        data.setRemark(cdsTranH.getString("PayRemark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Status 1 is set through TradeServices updateStatus1, and a failure surfaces the
        // service's message.
        ServiceSign svr = TradeServices.TAppTranBC.updateStatus1.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws UserNotFindException, TBNoNotFindException {
        // Loads the TranB1H header and throws TBNoNotFindException when the number is unknown.
        // Only status 2 is reset to 0, with the update user and date stamped, before the applicant
        // is messaged.
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "TranB1H");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();
            String subject = String.format("销售单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark)).append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranBC.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The next approver gets the credit subject built in initData along with a link to the
        // document page.
        new MVDefaultSender(flowUser, "您有一条销售单等待审核", subject).append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranBC.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "销售单审核结果通知", String.format("销售单 %s 已经审核通过", tbNo)).append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranBC.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Approvers can be resolved from the parent user or the sales user rules.
        return List.of(WorkflowParentUser.class, WorkflowSalesUser.class);
    }

    /**
     * Plugin contract for a custom subject. The row passed in holds CusName_, AllowAmount_,
     * ArAmount_, TOriAmount_, Amount_ and Address_, and the returned string is used as the
     * workflow subject.
     */
    public interface WorkFlowBC_initDataImpl extends PluginsImpl {
        String initData_addSubject(DataRow dataRow);
    }
}
