/*
 * Runs approval for PF payment application documents on top of CustomWorkflow. initData handles
 * two cases. For a row already at 已生效 it marks the flow finished and stops. Otherwise it fills the
 * number, a subject built from payee name, summary and amount, the remark, and the amount_ and
 * subject_ options next to the two listed schemes. initUsers keeps the base approver list and lets
 * an optional plugin add notification users. Passing updates status through
 * SvrAPCashApply.updateStatus, and rejecting resets a 已送签 header to 未生效 and messages its
 * applicant. The next approver and the final approver each receive a message linking to
 * FrmAPCashApply.modify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;
import cn.cerc.ui.plugins.PluginsFactory;
import cn.cerc.ui.plugins.PluginsImpl;

import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.finance.entity.APCashApplyHEntity;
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
import site.obvoro.common.workflow.WorkflowSchemeByApApply;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/**
 * <h1>如何实现一个单据审核流程：</h1>
 * <b>1. 流程逻辑</b>
 * <ul>
 * <li>在 initData 方法中完成数据初始化（TBType 类型为 PF）</li>
 * <li>在 getSchemes 方法中初始化单据审核规则，参阅 WorkflowSchemeByAmount（单据金额审核类）和 WorkflowSchemeByApApply（申请付款单审核类）</li>
 * <li>在 getRules 方法中定义 rule 规则，比如 WorkflowUser 和 WorkflowDeptJob等</li>
 * </ul>
 * <b>2. 用户界面</b>
 * <ul>
 * <li>WEB：FrmAPCashApply</li>
 * </ul>
 */
@Component
@Scope("prototype")
@LastModified(main = "赵六", name = "赵六", date = "2024-04-17")
public class WorkFlowPF extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Offers WorkflowSchemeByAmount and WorkflowSchemeByApApply; initData supplies both the
        // amount_ and subject_ options for this document.
        return List.of(
                WorkflowSchemeByAmount.class,
                WorkflowSchemeByApApply.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow tbInfo) throws DataException {
        data.setTb(TBType.PF.name());
        // Status_ is compared as an int with the ordinal of 已生效, so the column holds enum
        // positions rather than names. An effective row returns here with only the type and finish
        // flag set, and the number, subject, remark and options stay unset.
        if (tbInfo.getInt("Status_") == TBStatusEnum.已生效.ordinal()) {
            data.setFinish(true);
            return;
        }
        // 配置流程单号、标题、摘要
        String tbNo = tbInfo.getString("TBNo_");
        // Example: payee Acme, summary Rent and OriAmount_ 2000.50 give
        // 申请付款对象：Acme，申请付款摘要：Rent，申请付款金额：2000.5, since the 0.## pattern drops trailing zeros.
        String subject = String.format("申请付款对象：%s，申请付款摘要：%s，申请付款金额：%s",
                tbInfo.getString("ObjName_"), tbInfo.getString("Subject_"),
                Utils.formatFloat("0.##", tbInfo.getDouble("OriAmount_")));

        data.setTbNo(tbNo);
        data.setSubject(subject);

        data.setRemark(tbInfo.getString("Remark_"));

        // The amount is formatted again with the same pattern, so the option string matches the
        // one in the subject; subject_ carries the raw summary.
        data.setOption("amount_", Utils.formatFloat("0.##", tbInfo.getDouble("OriAmount_")));
        data.setOption("subject_", tbInfo.getString("Subject_"));
        
    }

    /**
     *  初始化审核人，存在插件时由插件追加通知人
     */
    @Override
    protected void initUsers(WorkflowUsers users, WorkflowData data) throws WorkingException, ServiceExecuteException, DataValidateException, UserNotFindException {
        // The base class fills the approver list first, so the plugin only adds to a list that is
        // already built.
        super.initUsers(users, data);

        // 根据插件是否存在决定是否执行插件内的通知人追加
            Optional<WorkFlowPF_initUsersImpl> pluginsOne = PluginsFactory.getPluginsOne(users, WorkFlowPF_initUsersImpl.class);
            // When no plugin implementing WorkFlowPF_initUsersImpl is found for these users, the
            // list stays exactly as the base class made it; otherwise the plugin gets the list and
            // the document number.
            if (pluginsOne.isPresent()) {
                pluginsOne.get().initUsers_addNotifyUser(users,data.tbNo());
            }
    }

    /**
     * 通过申请付款单审核
     * @param tbNo      单号
     * @param it        审核记录的项次
     * @param checkRemark 审核备注
     * @throws DataValidateException
     */
    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Status_ is passed as the ordinal int, matching how initData reads the column. A failed
        // service call is rethrown as DataValidateException with the service message.
        ServiceSign svr = FinanceServices.SvrAPCashApply.updateStatus.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效.ordinal()));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    /**
     * 申请付款单拒签后将签核状态更新为未生效
     * @param tbNo      单号
     * @param it        审核记录的项次
     * @param checkRemark 拒签备注
     * @throws ServiceException
     * @throws UserNotFindException
     */
    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {

        // The header entity is opened by document number, and a missing row raises
        // WorkingException naming that number before any status check.
        EntityOne<APCashApplyHEntity> entityH = EntityOne.open(this, APCashApplyHEntity.class, tbNo)
                .isEmptyThrow(() -> new WorkingException(String.format("付款申请单 %s 不存在", tbNo)));

        APCashApplyHEntity apCashApplyHEntity = entityH.get();
        // Only a 已送签 header is moved back to 未生效; other statuses pass through with no update and
        // no message.
        if (apCashApplyHEntity.getStatus_() == TBStatusEnum.已送签) {
            entityH.update(item -> item.setStatus_(TBStatusEnum.未生效));
            // 通知发送签核的人拒签了
            String subject = String.format("付款申请单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The applicant comes from the entity read before the update, which changes only the
            // status. The message carries the rejection reason, the rejecting session user and a
            // link back to the document.
            new MVDefaultSender(apCashApplyHEntity.getAppUser_(), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmAPCashApply.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    /**
     * 通知下一审核人审批待办
     * @param flowUser  审核人
     * @param tbNo 单号
     * @param subject   单据描述（简要描述）
     * @throws UserNotFindException
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // 通知下一审核人有单据待审核
        new MVDefaultSender(flowUser, "您有一笔付款申请单等待审核", String.format("上一个审批人为：%s", this.getSession().getUserName()))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmAPCashApply.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    /**
     * 最终确认生效后给申请单审核人发送消息
     * @param tbNo      单号
     * @param userCode  审核人员工号
     * @throws UserNotFindException
     */
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // 通知当前单据审核人签核通过
        new MVDefaultSender(userCode, "付款申请单审核结果通知", String.format("付款申请单： %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmAPCashApply.modify?tbNo=%s&flowIt=1\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Five rule classes are offered in this order: WorkflowUser, WorkflowDeptJob, the two
        // baseline-ratio rules marked inline, and WorkflowParentUser.
        return List.of(WorkflowUser.class
                , WorkflowDeptJob.class
                , WorkflowBasisUser.class   // 特定用户基准比
                , WorkflowBasisDept.class   // 部门基准比
                , WorkflowParentUser.class
        );
    }

    /**
     * Plugin contract used by initUsers: an implementation receives the approver list already
     * built by the base class, plus the document number, and may append users to notify.
     */
    public interface WorkFlowPF_initUsersImpl extends PluginsImpl {
        void initUsers_addNotifyUser(WorkflowUsers users,String tbNo);
    }
}
