/*
 * Puts the other-inbound stock document through the approval workflow. initData sets the document
 * type, finished flag, number, remark, and a subject built from the warehouse and the total
 * original amount. This class sets no option and lists no schemes. onPass sets status 1 through
 * the stock service, and onFail resets a status-2 TranC2H row to 0, records the update user and
 * date, and notifies the applicant.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.stock.StockServices;

// 其它入库单审核
@Component
@Scope("prototype")
@LastModified(name = "王晨", date = "2023-11-30")
public class WorkFlowAO extends CustomWorkflow {

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.AO.name());
        double amount = cdsTranH.getDouble("TOriAmount_");
        String whCode = cdsTranH.getString("WHCode_");
        // The amount is a double formatted with %s, so it prints in Java's default form; for
        // example, 1500 shows as 1500.0.
        String subject = String.format("入库仓别：%s，总金额：%s", whCode, amount);

        // Status 1 counts as already effective and marks the workflow finished.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(cdsTranH.getString("TBNo_"));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject argument becomes the message body, and the link points to FrmTranAO with the
        // document number.
        new MVDefaultSender(flowUser, "您有一条其它入库单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranAO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "其它入库单审核结果通知", String.format("其它入库单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranAO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // A failed status update to 1 is raised as a DataValidateException carrying the service's
        // message.
        ServiceSign svr = StockServices.SvrTranAO.update_status.callLocal(this, DataRow.of(
                "TBNo_", tbNo, "Status_", 1));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // 拒签
        MysqlQuery ds = new MysqlQuery(this);
        // Queries TranC2H by current corporation and document number; if no row is found,
        // TBNoNotFindException is thrown.
        ds.add("select * from %s", "TranC2H");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        // Only status 2 is reset to 0; a row in any other status is left as is and no notice is
        // sent.
        if (ds.getInt("Status_") == 2) {
            // 拒签
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();
            // 通知原单据人
            String subject = String.format("其它入库单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            // AppUser_ from the posted row decides who receives the rejection reason.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranAO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }
}
