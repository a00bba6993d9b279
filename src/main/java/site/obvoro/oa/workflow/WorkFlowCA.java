/*
 * Runs multi-level approval for customer credit-limit applications stored in creditlimit_applyh.
 * initData builds WorkflowData from the header row, including a finished flag, a formatted amount
 * option and a subject showing the customer short name and the names of the sales and applicant
 * users. onPass marks the form with Status_ 1 through the CRM credit-limit service. onFail resets
 * a row from Status_ 2 to 0 directly in the table and messages the applicant. The notice hooks
 * link to TFrmCusCreditLimit.creditApplyModify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@Description("信用额度申请单多级签核")
@LastModified(name = "王五", date = "2023-12-25")
public class WorkFlowCA extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Amount is the only scheme, which is why initData sets the amount_ option.
        return List.of(
                //按金额设置签核方式
                WorkflowSchemeByAmount.class
        );
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        // 常规资料配置
        data.setTb(TBType.CA.name());
        String tbNo = cdsTranH.getString("TBNo_"); //单号
        String cusCode = cdsTranH.getString("CusCode_"); //客户代码
        String salesCode = cdsTranH.getString("SalesCode_"); //业务员
        // This formatted string is used both as the amount_ option and in the subject, so the
        // approval scheme and the message show the same text.
        String amount = Utils.formatFloat("0.##", cdsTranH.getDouble("Amount_")); //金额

        // A row already at Status_ 1, the value onPass writes through the service, is marked
        // finished.
        data.setFinish(cdsTranH.getInt("Status_") == 1); //单据签核完成
        data.setTbNo(tbNo); //单号
        String appUser = cdsTranH.getString("AppUser_"); // 申请人

        // The customer short name comes from a batch cache of CusInfoEntity, looked up by customer
        // code.
        BatchCache<CusInfoEntity> cusInfoCache = EntityQuery.findBatch(this, CusInfoEntity.class);
        String cusName = cusInfoCache.getOrDefault(CusInfoEntity::getShortName_, cusCode);
        // The sales user and the applicant are shown by name from UserList, not by code.
        String salesName = UserList.getName(salesCode);
        String appName = UserList.getName(appUser);
        String subject = String.format("客户：%s，主责人员：%s，申请人：%s，申请信用额度：%s元", cusName, salesName, appName, amount); //标题说明

        data.setOption("amount_", amount); //多级签核使用
        data.setSubject(subject); //标题说明
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        //修改单据状态为已签核
        ServiceSign svr = CrmServices.SvrCreditLimitApply.updateStatus.callLocal(this, DataRow.of("TBNo_", tbNo, "Status_", 1));
        // A failed status update is rethrown with the service's message, so the pass does not
        // complete quietly.
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        var ds = new MysqlQuery(this);
        ds.add("select * from %s", "creditlimit_applyh");
        ds.addWhere().eq("CorpNo_", this.getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        // A missing application throws TBNoNotFindException before any status check.
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        // Only an application at Status_ 2 is reset; any other status leaves the row unchanged and
        // sends no rejection message.
        if (ds.getInt("Status_") == 2) {
            // Unlike onPass, the reset is written straight to the table through edit and post,
            // with the current user and time recorded as updater.
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();
            String subject = String.format("信用额度申请单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The applicant code is read from the same row after post and gets the rejector's
            // session name and the reject remark.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmCusCreditLimit.creditApplyModify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The body is the subject that initData built for this form.
        new MVDefaultSender(flowUser, "您有一条信用额度申请单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmCusCreditLimit.creditApplyModify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "信用额度申请单审核结果通知", String.format("信用额度申请单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmCusCreditLimit.creditApplyModify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

}
