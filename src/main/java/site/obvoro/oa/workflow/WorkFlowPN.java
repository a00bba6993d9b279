/*
 * Drives the multi-level sign-off of a price adjustment notice. initData turns the notice header
 * row into WorkflowData: a readable subject, the customer code and price change type as options,
 * and a finish flag when the notice is already 生效. getSchemes names the scheme classes by customer
 * and by change type, and getRules lists the approver rule classes. onPass sets the notice to 生效
 * through a local service call and messages the creator for a 底价 change. onFail returns an 审核中
 * notice to 草稿 and messages the creator with the reason, while onNotifyNextUser and onAfterPass
 * only send messages.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.trade.entity.PriceAdjustNoticeEntity;
import site.obvoro.common.trade.entity.PriceAdjustNoticeEntity.PriceChangeType;
import site.obvoro.common.trade.entity.PriceAdjustNoticeEntity.TbStatus;
import site.obvoro.common.trade.entity.PriceAdjustNoticeEntity.TbType;
import site.obvoro.common.workflow.WorkflowBasisDept;
import site.obvoro.common.workflow.WorkflowBasisUser;
import site.obvoro.common.workflow.WorkflowDeptJob;
import site.obvoro.common.workflow.WorkflowParentUser;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByChangeType;
import site.obvoro.common.workflow.WorkflowSchemeByCustomer;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

@Component
@Scope("prototype")
@Description("线路报价变更单多级签核")
public class WorkFlowPN extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Returns an immutable list, in the order given, of the scheme classes to apply.
        return List.of(WorkflowSchemeByCustomer.class, WorkflowSchemeByChangeType.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {
        /**
         * 附带信息：
         * 客户简称
         * 单据类型
         * 变价类型
         * 变动前价格、执行时间
         * 变动后价格、执行时间
         * 备注：
         */
        data.setTb(TBType.PN.name());
        // The number is read once here and only stored into data near the end, after the subject
        // is built.
        String tbNo = cdsTranH.getString("tb_no_");
        // 获取客户简称
        Set<CusInfoEntity> cusInfoSet = EntityQuery.findMany(this, CusInfoEntity.class, sql -> {
            // The customer is matched by code, and sub_corp_no_ narrows the match only when the
            // header holds one, so without it every customer row with that code matches.
            sql.eq("Code_", cdsTranH.getString("cus_code_"));
            if (cdsTranH.hasValue("sub_corp_no_"))
                sql.eq("sub_corp_no_", cdsTranH.getString("sub_corp_no_"));
        });
        // Falls back to the raw customer code when no customer matches; with several matches it
        // takes whichever comes first from the set's iterator.
        String cusName = Utils.isEmpty(cusInfoSet) ? cdsTranH.getString("cus_code_") : cusInfoSet.iterator().next().getShortName_();
        StringBuilder sb = new StringBuilder(
                String.format("客户简称：%s，线路名称：%s，货物名称：%s</br>",
                        cusName, cdsTranH.getString("line_name_"), cdsTranH.getString("cargo_")));
        // 获取单据类型
        TbType tbType = cdsTranH.getEnum("tb_type_", TbType.class);
        // Both enums are shown with name(), so the subject carries the constant names exactly as
        // declared.
        PriceChangeType priceChangeType = cdsTranH.getEnum("price_change_type_", PriceChangeType.class);
        // Lines of the subject are joined with </br>, so the subject is meant to be read as HTML.
        sb.append(String.format("单据类型：%s，变价类型：%s</br>",
                tbType.name(), priceChangeType.name()));
        // 添加变动前价格、执行时间
        sb.append(String.format("变动前价格%s：%s，执行时间：%s起</br>",
                cdsTranH.getBoolean("contain_tax_") ? "（含税）" : "",
                cdsTranH.getDouble("before_price_"),
                cdsTranH.getDatetime("execute_before_time_")));
        // 添加变动后价格、执行时间
        sb.append(String.format("变动后价格：%s ，执行时间：%s 至 %s</br>备注：%s",
                cdsTranH.getDouble("after_price_"),
                cdsTranH.getDatetime("execute_start_time_"),
                cdsTranH.getDatetime("execute_end_time_"),
                cdsTranH.getString("remark_")));
        // Options hold the raw column strings, not the enum or customer name used in the subject.
        data.setOption("custom_", cdsTranH.getString("cus_code_"));
        data.setOption("price_change_type_", cdsTranH.getString("price_change_type_"));
        // Finish is true only for a notice already in 生效; a notice in 审核中 or 草稿 gives false.
        data.setFinish(cdsTranH.getEnum("status_", TbStatus.class) == TbStatus.生效);
        data.setTbNo(tbNo);
        data.setSubject(sb.toString());
        data.setRemark(cdsTranH.getString("remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws UserNotFindException, DataValidateException {
        // 修改状态流转后须自行进行表单数据保存
        ServiceSign svr = new ServiceSign("SvrPriceAdjustNotice.updateStatus")
                .callLocal(this, DataRow.of("tb_no_", tbNo, "status_", TbStatus.生效));
        // A failed status update stops here with the service's message, so the notice is not
        // re-read and no message is sent.
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
        // Reads the notice again after the update so its change type can be tested.
        PriceAdjustNoticeEntity panEntity = EntityOne.open(this, PriceAdjustNoticeEntity.class, sql -> sql.eq("tb_no_", tbNo)).get();
        // Only a 底价 change notifies the creator on pass; any other change type sends nothing from
        // here.
        if (panEntity.getPrice_change_type_() == PriceChangeType.底价) {
            new MVDefaultSender(panEntity.getCreate_user_(), "线路报价变更单审核结果通知", "线路报价变更单审核通过")
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPriceAdjustNotice.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // 流程驳回后自动修改表单为草稿状态
        String user_ = EntityOne.open(this, PriceAdjustNoticeEntity.class, sql -> sql.eq("tb_no_", tbNo))
                .isEmptyThrow(() -> new WorkingException(String.format("单据 %s 不存在", tbNo)))
                .update(item -> {
                    // Only a notice still in 审核中 is reset and given the rejection reason as its
                    // remark; any other status is left as it is, but the creator is still messaged
                    // below.
                    if (item.getStatus_() == TbStatus.审核中) {
                        item.setStatus_(TbStatus.草稿);
                        item.setRemark_(checkRemark);
                    }
                }).get().getCreate_user_();
        // 发送驳回消息给单据主人
        String content = String.format("线路报价变更单 %s 已被 %s 拒签", tbNo,
                this.getSession().getUserName());
        // The rejecting user's name comes from the current session, so the message names whoever
        // is acting when onFail runs.
        new MVDefaultSender(user_, "线路报价变更单审核结果通知", content)
                .append("<br/>")
                .append("拒签原因：%s", checkRemark)
                .append("<br/>")
                .append("点击单号可进入单据明细页面：<a href=\"FrmPriceAdjustNotice.modify?tbNo=%s\">%s</a>", tbNo, tbNo)
                .send(this);
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The title and body carry the same text; the subject argument is not used in the message.
        new MVDefaultSender(flowUser, "您有一张线路报价变更单等待审核", "您有一张线路报价变更单等待审核")
                .append("<br/>")
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPriceAdjustNotice.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The message goes to the userCode passed in, with the document number in both the text
        // and the link.
        new MVDefaultSender(userCode, "线路报价变更单审核结果通知", String.format("线路报价变更单%s已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPriceAdjustNotice.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    /**
     * Lists the approver rule classes for this notice type in a fixed order.
     */
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        return List.of(WorkflowUser.class, WorkflowDeptJob.class, WorkflowBasisUser.class,
                WorkflowBasisDept.class, WorkflowParentUser.class);
    }
}
