/*
 * Handles multi-level approval of rows in p_transport_quote_h. initData builds a summary separated
 * by </br> breaks from the customer, route, parties, validity and price fields. onPass sets
 * status_ 1 through the SvrTransportQuote.updateStatus service. onFail reverts a status_ 2 row to
 * 0, calls the same service with status_ 3 and messages the creator. Approvers come from the
 * WorkflowUser rule, no scheme classes are returned, and every message links to
 * FrmTransportQuote.modify with the document number.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/***
 * 运输报价单审核
 *
 */
@Component
@Scope("prototype")
@Description("运输报价单多级签核")
@LastModified(name = "陈平", date = "2023-11-30")
public class WorkFlowTQ extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        return List.of(WorkflowUser.class);
    }

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.TQ.name());
        String tbNo = cdsTranH.getString("tb_no_");
        var cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        // The customer short name comes from the batch CusInfoEntity lookup, keyed by cus_code_.
        String cusName = cl.getOrDefault(CusInfoEntity::getShortName_, cdsTranH.getString("cus_code_"));
        // 设置消息格式
        String subject = String.format(
                "客户简称：%s,线路名称：%s" + "</br>" + "货物类型：%s ，货物名称：%s" + "</br>" + "发货人：%s ，手机号：%s" + "</br>"
                        + " 发货地：%s" + "</br>" + "收货人：%s ，手机号：%s" + "</br>" + " 收货地：%s " + "</br>" + "有效期：%s 至 %s" + "</br>"
                        + " 订单价：%s, 运单价：%s" + "</br>" + " 订单调整价：%s, 运单调整价：%s",
                cusName, cdsTranH.getString("line_name_"), cdsTranH.getString("type_goods_"),
                cdsTranH.getString("code_"), cdsTranH.getString("send_name_"), cdsTranH.getString("send_phone_"),
                cdsTranH.getString("depart_"), cdsTranH.getString("receive_name_"),
                cdsTranH.getString("receive_phone_"), cdsTranH.getString("destination_"),
                cdsTranH.getFastDate("start_time_"), cdsTranH.getFastDate("end_time_"),
                cdsTranH.getDouble("cargo_oriup_"), cdsTranH.getDouble("arrangecar_oriup_"),
                cdsTranH.getDouble("oil_cargo_oriup_"), cdsTranH.getDouble("oil_arrangecar_oriup_"));
        // Above 200 characters the summary is rebuilt without goods type, goods name, sender,
        // receiver and phones. It keeps only the customer, line, places, dates and prices, and the
        // shorter text is not checked against the limit again.
        if (subject.length() > 200) {
            subject = String.format(
                    "客户简称：%s,线路名称：%s" + "</br>" + "发货地：%s" + "</br>" + "收货地：%s " + "</br>" + "有效期：%s 至 %s" + "</br>"
                            + " 订单价：%s, 运单价：%s" + "</br>" + " 订单调整价：%s, 运单调整价：%s",
                    cusName, cdsTranH.getString("line_name_"), cdsTranH.getString("depart_"),
                    cdsTranH.getString("destination_"), cdsTranH.getFastDate("start_time_"),
                    cdsTranH.getFastDate("end_time_"), cdsTranH.getDouble("cargo_oriup_"),
                    cdsTranH.getDouble("arrangecar_oriup_"), cdsTranH.getDouble("oil_cargo_oriup_"),
                    cdsTranH.getDouble("oil_arrangecar_oriup_"));
        }

        // Status_ 1 marks the quote finished, matching the status_ 1 that onPass writes.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int step, String checkRemark) throws DataValidateException {
        ServiceSign svr = new ServiceSign("SvrTransportQuote.updateStatus").callLocal(this,
                DataRow.of("tb_no_", tbNo, "status_", 1));
        // A service failure becomes DataValidateException carrying the service message.
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onFail(String tbNo, int step, String checkRemark) throws ServiceException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "p_transport_quote_h");
        // tbNo goes through sqlLiteral, so a quote inside it cannot end the literal early.
        ds.add("where corp_no_='%s' and tb_no_='%s'", this.getCorpNo(), sqlLiteral(tbNo));
        ds.open();
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }

        // Only status_ 2 is handled. Other statuses leave the row unchanged and send nothing.
        if (ds.getInt("status_") == 2) {
            ds.edit();
            ds.setValue("status_", 0);
            ds.setValue("update_user_", this.getUserCode());
            ds.setValue("update_time_", new Datetime());
            // The local revert to 0 is posted first, together with update_user_ and update_time_.
            ds.post();

            // 通过服务将状态更新为 status_=3
            ServiceSign svr = new ServiceSign("SvrTransportQuote.updateStatus");
            // The service call with status_ 3 runs after the post. isOkElseThrow throws when it
            // fails, so no rejection message goes out in that case.
            svr.callLocal(this, DataRow.of("tb_no_", tbNo, "status_", 3)).isOkElseThrow();

            // 消息推送
            if (!"99900101".equals(ds.getString("create_user_"))) {
                var subject = String.format("运输报价单 %s 已被 %s 拒签", //
                        tbNo, this.getSession().getUserName());// 消息标题
                // A creator equal to 99900101 gets no message. Otherwise the rejection notice goes
                // to the creator of the row.
                new MVDefaultSender(ds.getString("create_user_"), subject, String.format("拒签原因：%s", checkRemark)) //
                        .append("<br/>") //
                        .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTransportQuote.modify?tbNo=%s\">%s</a>", tbNo,
                                tbNo)) //
                        .send(this);
            }
        }
    }

    /**
     * Applies the same escaping used for tb_no_: backslashes and single quotes are doubled, so Q'1
     * becomes Q''1. A null value stays null.
     */
    private static String sqlLiteral(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The approver's message has a fixed title and body and ignores the subject argument,
        // adding only the document link.
        new MVDefaultSender(flowUser, "您有一条运输报价等待审核", "您有一条运输报价等待审核") //
                .append("<br/>") //
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTransportQuote.modify?tbNo=%s\">%s</a>", tbNo,
                        tbNo)) //
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        var subject = "运输报价审核结果通知";// 消息标题
        var content = String.format("运输报价%s 已经审核通过", tbNo);

        // userCode receives a fixed title, the document number and the document link.
        new MVDefaultSender(userCode, subject, content) //
                .append("<br/>") //
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTransportQuote.modify?tbNo=%s\">%s</a>", tbNo,
                        tbNo)) //
                .send(this);
    }
}
