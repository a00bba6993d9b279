/*
 * Runs the approval workflow for an other-outbound stock document. initData builds the subject
 * from the warehouse code and the total amount. onPass sets Status_ to 1 through the stock
 * service. onFail works on table TranC2H directly with a MysqlQuery: it reverts status 2 to 0,
 * stamps who changed the row and when, and then messages the row's AppUser_.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.stock.StockServices;

/**
 * 其它出库单审核流程
 */
@Component
@Scope(value = "prototype")
@LastModified(name = "王明", date = "2023-11-30")
public class WorkFlowBO extends CustomWorkflow {

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {

        data.setTb(TBType.BO.name());

        double amount = cdsTranH.getDouble("TOriAmount_");
        String whCode = cdsTranH.getString("WHCode_");
        // The amount is formatted as a double. For example, warehouse A01 with amount 1500 gives
        // "出库仓别：A01，总金额：1500.0".
        String subject = String.format("出库仓别：%s，总金额：%s", whCode, amount);

        // A Status_ of 1 means the document is already approved, so the flow is marked finished.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(cdsTranH.getString("TBNo_"));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        new MVDefaultSender(flowUser, "您有一条其它出库单等待审核", subject) //
                .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranBO.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "其它出库单审核结果通知", String.format("其它出库单 %s 已经审核通过", tbNo)) //
                .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranBO.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // This service takes the keys TBNo_ and Status_. If the call fails, its message is raised
        // as DataValidateException, so the status change and the pass do not go through unnoticed.
        var svr = StockServices.SvrTranBO.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark)
            throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "TranC2H");
        // The row is filtered by the session's corporation as well as the document number, so a
        // number used by another corporation is not matched.
        ds.addWhere().eq("CorpNo_", this.getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        // If no row matches, the rejection stops with a WorkingException that names the document
        // number.
        if (ds.eof()) {
            throw new WorkingException(String.format("单据 %s 不存在！", tbNo));
        }
        // Only status 2 is reverted to 0. Other statuses leave the row untouched and send no
        // message.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", this.getUserCode());
            // The update user and date are set before post so that the reverted row records the
            // rejecting session.
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();
            String subject = String.format("其它出库单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The rejection goes to the row's AppUser_, read from the same record after it is
            // posted, not to the creator.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark)) //
                    .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranBO.modify?tbNo=%s\">%s</a>", tbNo, tbNo)) //
                    .send(this);
        }
    }
}
