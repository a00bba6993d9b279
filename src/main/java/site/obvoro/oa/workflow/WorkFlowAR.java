/*
 * Builds the approval record for an account-receivable document header and reacts to each approval
 * outcome. initData reads the header row and either marks the document finished at once or fills
 * in its number, an amount option and a subject line. The subject text includes the first
 * non-empty detail subject, which getSubject finds. initUsers adds the user configured in
 * TranARWorkFlowUser to the approver list. onPass moves the document to TBStatusEnum.已生效 through a
 * local finance service call. onFail reverts a 已送签 document to 未生效 and messages its applicant,
 * while onAfterPass messages the given user.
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
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.admin.options.corp.TranARWorkFlowUser;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.oa.workflow.WorkflowUsers;
import site.obvoro.common.workflow.WorkflowBasisDept;
import site.obvoro.common.workflow.WorkflowBasisUser;
import site.obvoro.common.workflow.WorkflowDeptJob;
import site.obvoro.common.workflow.WorkflowParentUser;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/**
 * 收款单
 */
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-01-03")
public class WorkFlowAR extends CustomWorkflow {

    /**
     * Only the amount-based scheme is offered; the amount it can work from is the "amount_" option
     * that initData records.
     */
    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.AR.name());
        // The stored Status_ integer is compared with the ordinal of TBStatusEnum.已生效, so the
        // column is expected to hold enum ordinals; an already effective document needs no further
        // setup.
        data.setFinish(cdsTranH.getInt("Status_") == TBStatusEnum.已生效.ordinal());
        if (data.finish()) {
            return;
        }

        // The document skips approval when the applicant is the configured flow user or when
        // OriAmount_ is 0; for example, a receipt of 0 is marked finished with no subject or
        // number set.
        String flowUser = Application.getBean(TranARWorkFlowUser.class).getValue(this);
        String appUser = cdsTranH.getString("AppUser_");
        if (flowUser.equals(appUser) || cdsTranH.getDouble("OriAmount_") == 0) {
            data.setFinish(true);
            return;
        }

        String tbNo = cdsTranH.getString("TBNo_");
        String cusCode = cdsTranH.getString("ObjCode_");
        // The amount is recorded as text from the raw column, not as the formatted double used in
        // the subject.
        data.setOption("amount_", cdsTranH.getString("OriAmount_"));
        // This batch lookup supplies the customer short name, keyed by the ObjCode_ customer code.
        var cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        String subject = String.format("客户简称：%s，收款金额：%s，收款账户：%s，收款摘要：%s",
                cl.getOrDefault(CusInfoEntity::getShortName_, cusCode),
                cdsTranH.getDouble("OriAmount_"),
                cdsTranH.getString("BankName_"),
                this.getSubject(tbNo));
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    /**
     * Scans the ARCashB detail lines of this document in It_ order and returns the first non-empty
     * Subject_; if no line qualifies, or there are no lines, it returns an empty string.
     */
    private String getSubject(String tbNo) {
        String result = "";
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Subject_ from %s", "ARCashB");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.add("order by It_");
        ds.open();
        while (ds.fetch()) {
            if (!Utils.isEmpty(ds.getString("Subject_"))) {
                result = ds.getString("Subject_");
                break;
            }
        }
        return result;
    }

    @Override
    protected void initUsers(WorkflowUsers users, WorkflowData data)
            throws WorkingException, ServiceExecuteException, DataValidateException, UserNotFindException {
        // The base approvers are resolved first, and the configured flow user is added after them
        // with a false flag; nothing is added when the option is empty.
        super.initUsers(users, data);
        String flowUser = Application.getBean(TranARWorkFlowUser.class).getValue(this);
        if (!Utils.isEmpty(flowUser))
            users.addUser(flowUser, false);
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataException {
        // The status change goes through the finance service rather than a direct table write; a
        // failed call surfaces the service's message as a DataValidateException.
        ServiceSign svr = FinanceServices.TAppTranAR.update_status.callLocal(this,
                DataRow.of("Status_", TBStatusEnum.已生效, "TBNo_", tbNo));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    /**
     * Loads the ARCashH header row for this corp and number and throws TBNoNotFindException when
     * it is absent. Only a document in 已送签 is rolled back; any other status leaves the row
     * untouched and sends no message.
     */
    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws UserNotFindException, TBNoNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "ARCashH");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        if (ds.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已送签) {
            ds.edit();
            ds.setValue("Status_", TBStatusEnum.未生效);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            String subject = String.format("收款单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            // The applicant is read from the same row just posted and receives the rejection
            // reason along with a link to the document page.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark)).append("<br/>")
                    .append("点击单号可进入单据明细页面：<a href=\"TFrmPaidAR.modify?tbNo=%s\">%s</a>", tbNo, tbNo)
                    .send(this);
        }
    }

    /**
     * No message is sent to the next approver for this document type.
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The approval notice goes to the userCode passed in, with a link to the document's modify
        // page.
        new MVDefaultSender(userCode, "收款单审核结果通知", String.format("收款单 %s 已经审核通过", tbNo)).append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidAR.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // These five rule classes are the ways approvers can be resolved for this document type.
        return List.of(WorkflowUser.class, WorkflowDeptJob.class, WorkflowBasisUser.class, WorkflowBasisDept.class,
                WorkflowParentUser.class);
    }
}
