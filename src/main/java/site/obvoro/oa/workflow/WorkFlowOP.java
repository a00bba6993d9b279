/*
 * Adapts a production report document to the generic workflow, reading the header fields from the
 * row given to initData and acting on the ProDayH table when the document is rejected. onPass sets
 * status 1 through the update_status service and throws with the service's message on failure.
 * onFail resets a status-2 row to 0 and tells its creator, and onNotifyNextUser and onAfterPass
 * send messages that link to the document page. No approval schemes are supplied.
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

import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.manufacture.ManufactureServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
@LastModified(name = "赵强", date = "2023-11-30")
public class WorkFlowOP extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // An empty list means this workflow contributes no scheme classes of its own.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.OP.name());
        // The subject shows the AppUser_ value as stored, not a looked-up display name.
        String subject = String.format("报工人：%s", cdsTranH.getString("AppUser_"));

        // Status 1 matches the value onPass writes, so such a document counts as finished.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(cdsTranH.getString("TBNo_"));
        data.setSubject(subject);// 申请标题
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        ServiceSign svr = ManufactureServices.TAppODToTB.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        // A failed service call becomes a DataValidateException that carries the service's
        // message, so the caller sees why the pass was refused.
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "ProDayH");
        // The query is limited to the current corp as well as the document number.
        ds.addWhere().eq("CorpNo_", this.getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        // A missing header row is reported as an error rather than ignored.
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }
        // Only status 2 is reset; any other status is left alone and no message is sent.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            // The reset records who rejected the document and when, in UpdateUser_ and
            // UpdateDate_.
            ds.setValue("UpdateUser_", this.getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();
            // 通知制单人
            String subject = String.format("生产报工单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // AppUser_ is read from the row just posted, so the creator receives the reason
            // together with a link to the document page.
            new MVDefaultSender(ds.getString("AppUser_"), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format(
                            "点击单号可进入单据明细页面：<a href=\"TFrmBOMDayProduce.modify?tbNo=%s\">%s</a>",
                            tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The caller's subject becomes the message body, with the link appended after a line
        // break.
        new MVDefaultSender(flowUser, "您有一条生产报工单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmBOMDayProduce.modify?tbNo=%s\">%s</a>",
                        tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "生产报工单审核结果通知", String.format("生产报工单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format(
                        "点击单号可进入单据明细页面：<a href=\"TFrmBOMDayProduce.modify?tbNo=%s\">%s</a>",
                        tbNo, tbNo))
                .send(this);
    }
}
