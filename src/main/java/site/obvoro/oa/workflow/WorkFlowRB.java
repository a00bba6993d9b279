/*
 * Handles approval of documents whose header rows live in APDeptH and detail rows in APDeptB.
 * initData builds the approval summary from the header row and stores the formatted amount under
 * option amount_. onPass asks the finance service to set Status_ to 已生效, and onFail returns a 已送签
 * document to 未生效 and messages its AppUser_. Approvers come from the WorkflowUser rule, and the
 * amount-based scheme is the only scheme returned. onAfterPass messages userCode that the document
 * passed, while onNotifyNextUser sends nothing.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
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

import site.obvoro.common.CustomerList;
import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/**
 * 应收减少单
 */
@Component
@Scope("prototype")
@LastModified(name = "陈平", date = "2024-01-13")
public class WorkFlowRB extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.RB.name());
        String tbNo = cdsTranH.getString("TBNo_");
        // With the pattern 0.## the amount keeps at most two decimals and drops trailing zeros, so
        // 1200.0 shows as "1200" and 35.5 as "35.5". The same string goes into both the subject
        // and the amount_ option.
        String oriAmount = Utils.formatFloat("0.##", cdsTranH.getDouble("OriAmount_"));
        data.setTbNo(tbNo);
        // The document counts as finished only when Status_ is already 已生效.
        data.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);

        var cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        // The customer short name is read from the batch CusInfoEntity lookup, keyed by DeptCode_
        // on the header.
        String cusName = cl.getOrDefault(CusInfoEntity::getShortName_, cdsTranH.getString("DeptCode_"));
        // The summary part comes from getSubject and is an empty string when no detail row has a
        // subject.
        String subject = String.format("收款对象：%s，金额：%s，摘要：%s", //
                cusName, oriAmount, this.getSubject(tbNo));
        data.setOption("amount_", oriAmount);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    /**
     * Scans the detail rows of tbNo for the current corp in It_ order and returns the first
     * non-empty Subject_. With rows It_ 1 "" and It_ 2 "Rent" the result is "Rent". With no rows,
     * or only blank subjects, the result stays the empty string.
     */
    private String getSubject(String tbNo) {
        String result = "";
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Subject_ from %s", "APDeptB");
        ds.add("where CorpNo_='%s' and TBNo_='%s' order by It_", this.getCorpNo(), sqlLiteral(tbNo));
        ds.open();
        while (ds.fetch()) {
            if (!Utils.isEmpty(ds.getString("Subject_"))) {
                result = ds.getString("Subject_");
                break;
            }
        }
        return result;
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling backslashes and single
     * quotes, so O'K becomes O''K and a\b becomes a\\b. A null value is returned as null.
     */
    private static String sqlLiteral(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void onPass(String tbNo, int step, String checkRemark) throws DataValidateException {
        // 执行应收减少单审核动作
        ServiceSign svr = FinanceServices.TAppTranFY.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效));
        // A failed status update is rethrown as DataValidateException with the service message, so
        // the caller of onPass sees the failure.
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onFail(String tbNo, int step, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "APDeptH");
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), sqlLiteral(tbNo));
        ds.open();
        // An unknown document number raises TBNoNotFindException instead of letting the rejection
        // pass unnoticed.
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);

        // Only a document in 已送签 is reverted. In any other status the rejection changes nothing
        // and sends no message.
        if (ds.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已送签) {
            ds.edit();
            ds.setValue("Status_", TBStatusEnum.未生效);
            // The rejection reason is written to Description_ only for corps contained in
            // CustomerList.langWangCsmCorpNos.
            if (CustomerList.langWangCsmCorpNos().contains(this.getCorpNo())) {
                ds.setValue("Description_", checkRemark);
            }
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            // The revert is posted before the message is built, so the notice goes out only after
            // the save succeeds. The recipient is AppUser_ from the same header row.
            ds.post();

            // 消息推送
            var subject = String.format("应收减少单 %s 已被 %s 拒签", //
                    tbNo, this.getSession().getUserName());// 消息标题
            new MVDefaultSender(ds.getString("AppUser_"), subject, String.format("拒签原因：%s", checkRemark)) //
                    .append("<br/>") //
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidRB.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                    .send(this);
        }
    }

    /**
     * No message is sent here, so this class does not notify the next approver.
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        var subject = "应收减少单审核结果通知";// 消息标题
        var content = String.format("应收减少单 %s 已经审核通过", tbNo);
        // userCode receives a fixed title, the document number and a link to TFrmPaidRB.modify.
        new MVDefaultSender(userCode, subject, content) //
                .append("<br/>") //
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidRB.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        return List.of(WorkflowUser.class);
    }

}
