/*
 * Runs the approval flow for sales return documents of type AG, depending on the customer
 * credit-limit option. With that option off, initData only sets the type and marks the flow
 * finished. Otherwise it fills the subject with the customer short name and the total TOriAmount_,
 * and stores that amount as the "amount_" option. initUsers appends the credit-line approval user
 * after the base approvers. onPass sets status 1 through the local trade service. onFail reads
 * TranB2H, resets a status-2 header to 0 with updater and time, and messages the applicant.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.CreditLineApproveUser;
import site.obvoro.common.admin.options.corp.CusCreditLiit;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.oa.workflow.WorkflowUsers;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "张伟", date = "2023-11-30")
public class WorkFlowAG extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Only one approval scheme applies, alongside the "amount_" option set in initData.
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {
        data.setTb(TBType.AG.name());
        // With credit-limit checking off, the flow is finished at once and tbNo, subject and
        // remark are left unset.
        if (!CusCreditLiit.isOn(this)) {
            data.setFinish(true);
            return;
        }

        var tbNo = cdsTranH.getString("TBNo_");
        var cusCode = cdsTranH.getString("CusCode_");
        var tOriAmount = cdsTranH.getDouble("TOriAmount_");
        // The customer short name is taken from a batch cache keyed by the header's customer code.
        BatchCache<CusInfoEntity> cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        String subject = String.format("客户简称：%s，本单金额：%s元",
                cl.getOrDefault(CusInfoEntity::getShortName_, cusCode),
                Utils.formatFloat("0.##", tOriAmount));
        // String.valueOf keeps the raw double text, e.g. 1500.0 is stored as "1500.0".
        data.setOption("amount_", String.valueOf(tOriAmount));
        // The flow counts as finished only when the header status is exactly 1.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    protected void initUsers(WorkflowUsers users, WorkflowData data)
            throws WorkingException, ServiceExecuteException, DataValidateException, UserNotFindException {
        super.initUsers(users, data);

        // The approver comes from the CreditLineApproveUser bean and is appended after the base
        // approvers.
        var manager = Application.getBean(CreditLineApproveUser.class).getValue(this);
        users.addUser(manager, false);
    }

    /**
     * 工作审批通过
     */
    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Status 1 is sent together with the number, and a failed call is rethrown with the
        // service's message.
        var svr = TradeServices.TAppTranAG.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    /**
     * 工作审批拒纳
     */
    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "TranB2H");
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), Utils.safeString(tbNo));
        ds.open();
        // An unknown document number stops the rejection with TBNoNotFindException.
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }

        // Only a header in status 2 is reset to 0, stamped with the current user and time, and its
        // applicant notified; other statuses do nothing.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            // The edit is posted before the message is sent.
            ds.post();

            String subject = String.format("销售退货单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The rejection notice goes to the header's AppUser_.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAG.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    /**
     * 通知下一步骤审核人
     *
     * @param flowUser 通知哪个人员
     * @param tbNo     单号
     * @param subject  主题
     * @throws UserNotFindException
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject built in initData becomes the message body, followed by a link to the return
        // document.
        new MVDefaultSender(flowUser, "您有一条销售退货单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAG.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    /**
     * 工作审批通过后，通知给某人
     *
     * @param tbNo     单号
     * @param userCode 单据的制单人
     */
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Notifies the given user that the sales return passed, with a link to its detail page.
        new MVDefaultSender(userCode, "销售退货单审核结果通知",
                String.format("销售退货单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAG.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
