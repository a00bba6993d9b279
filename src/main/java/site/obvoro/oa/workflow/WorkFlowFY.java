/*
 * Connects expense documents (type FY) to the CustomWorkflow approval chain, routed by amount
 * only. initData builds the workflow record from the header row, with a subject and the amount_
 * option. onPass moves the document to 已生效 through a finance service. onFail returns a 已送签 header
 * in APDeptH to 未生效 directly. The notify callbacks send messages linking to TFrmPaidFY.modify.
 * Status is read and written as TBStatusEnum values, not raw numbers.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowFY extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData work, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        work.setTb(TBType.FY.name());
        String tbNo = cdsTranH.getString("TBNo_");
        // The amount is formatted once and reused for both the subject and the amount_ option, so
        // both carry the same string.
        String oriAmount = Utils.formatFloat("0.##", cdsTranH.getDouble("OriAmount_"));
        work.setTbNo(tbNo);
        // Finished means the header is already 已生效, which is the value onPass writes.
        work.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);
        // The payee part shows DeptCode_ as a raw code, since no name lookup is done here.
        String subject = String.format("收款对象：%s，会计科目：%s，金额：%s",
                cdsTranH.getString("DeptCode_"),
                cdsTranH.getString("AccCode_"),
                oriAmount);

        work.setOption("amount_", oriAmount);
        work.setSubject(subject);
        work.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // A failed service call becomes a DataValidateException carrying the service's message.
        ServiceSign svr = FinanceServices.TAppTranFY.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // 改变头档状态
        MysqlQuery ds = new MysqlQuery(this);
        // Rejection reads the APDeptH header for this corp. An unknown number raises
        // TBNoNotFindException before any change.
        ds.add("select * from %s", "APDeptH");
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), escapeSql(tbNo));
        ds.open();
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }
        // Only a document still 已送签 is returned to 未生效 and its creator told. Otherwise the
        // rejection changes nothing and sends no message.
        if (ds.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已送签) {
            ds.edit();
            ds.setValue("Status_", TBStatusEnum.未生效);
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            var subject = String.format("费用单 %s 已被 %s 拒签", tbNo, getSession().getUserName());

            // 发送消息给制单人
            String userCode = ds.getString("AppUser_");
            // Messaging follows post, so a failed save sends no rejection notice.
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidFY.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    /**
     * Doubles backslashes and single quotes for the quoted SQL literal; for example, A'B becomes
     * A''B. Null passes through.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 通知下一级用户进行审核
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The workflow subject is the body, with a link opening this expense document.
        new MVDefaultSender(flowUser, "您有一条费用单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidFY.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    /**
     * 通知单据制单人审核完毕
     */
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The creator receives the approval result together with the same detail link.
        new MVDefaultSender(userCode, "费用单审核结果通知", String.format("费用单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidFY.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
