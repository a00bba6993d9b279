/*
 * Runs multi-level approval for driver expense reimbursement forms kept in p_reimburse_h, by
 * filling in the CustomWorkflow hooks. initData turns a form row into WorkflowData: document type,
 * form number, options reimburse_type_ and amount_, and an HTML subject. onPass and onFail reload
 * the header row, set new status values and hand the row to the SvrPReimburse services. revoke
 * voids the pending workflow head and its pending body rows, then messages every user on an
 * approved body row. The notify hooks send MVDefaultSender messages that link to
 * FrmPReimburseApply.queryDesc for the form.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.WorkflowBodyEntity;
import site.obvoro.common.core.entity.WorkflowHeadEntity;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowBasisDept;
import site.obvoro.common.workflow.WorkflowBasisUser;
import site.obvoro.common.workflow.WorkflowDeptJob;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeByReimburseType;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

@Component
@Scope("prototype")
@Description("司机费用报销单多级签核")
@LastModified(name = "张三", date = "2024-01-22")
public class WorkFlowBX extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // The list is built with List.of, so it cannot be changed; the type-based scheme comes
        // first, then the amount-based one.
        return List.of(
                //按单据分类设置签核方式
                WorkflowSchemeByReimburseType.class,
                //按金额设置签核方式
                WorkflowSchemeByAmount.class
        );
    }

    @Override
    protected void initData(WorkflowData data, DataRow checkBX) throws ServiceExecuteException, DataException {
        data.setTb(TBType.BX.name());
        String tbNo = checkBX.getString("tb_no_");
        data.setTbNo(tbNo);
        data.setOption("reimburse_type_", checkBX.getString("reimburse_type_"));
        // The amount option is the raw string from ori_amount_, while the subject below reads the
        // same column with getDouble.
        data.setOption("amount_", checkBX.getString("ori_amount_"));

        // Only 0 and 1 have labels; any other stored value, for example 2, shows as the
        // unknown-payment-method text instead of failing.
        String payMethod = switch (checkBX.getInt("payment_method_")) {
            case 0 -> "费用";
            case 1 -> "工资";
            default -> "未知支付方式";
        };
        // The four fields are joined with </br> tags, so the subject is meant to be rendered as
        // HTML.
        String subject = String.format(
                "申请人： %s, 申请日期： %s</br>支付方式： %s</br>申请报销额： %s",
                checkBX.getString("pay_to_name_"), checkBX.getString("tb_date_"),
                payMethod, checkBX.getDouble("ori_amount_"));
        data.setSubject(subject);
        data.setRemark(checkBX.getString("remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        //修改单据状态为已签核
        var metaData = new MysqlQuery(this);
        metaData.add("select * from %s", "p_reimburse_h");
        metaData.addWhere().eq("corp_no_", this.getCorpNo()).eq("tb_no_", tbNo).build();
        metaData.open();
        var reiData = new DataRow();
        // A missing row stops here with a DataValidateException naming the form number, so the
        // status service is never called.
        if (metaData.eof()) {
            throw new DataValidateException(String.format("司机费用报销单 %s 不存在！", tbNo));
        } else {
            // These edits sit only on the query's current row; this method never posts the query,
            // and the values reach storage only through reiData and the service call below.
            metaData.setValue("tb_status_", 2);
            metaData.setValue("status_", TBStatusEnum.已生效);
            // The target column depends on pay_to_type_: 0 writes pay_to_code_0, and any other
            // value writes pay_to_code_1; both take a copy of pay_to_code_.
            metaData.setValue(metaData.getInt("pay_to_type_") == 0 ? "pay_to_code_0" : "pay_to_code_1",
                    metaData.getString("pay_to_code_"));
            // copyValues must run after the setValue calls so the snapshot already holds the new
            // statuses and the pay-to column.
            reiData.copyValues(metaData.current());
        }

        // The service runs locally in this handle's context; on failure, its message is rethrown
        // so the pass is reported as failed.
        var svr = new ServiceSign("SvrPReimburse.modifyStatus")
                .callLocal(this, reiData);
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        var ds = new MysqlQuery(this);
        ds.add("select * from %s", "p_reimburse_h");
        ds.addWhere().eq("corp_no_", this.getCorpNo()).eq("tb_no_", tbNo).build();
        ds.open();
        // A missing form throws WorkingException; a row whose tb_status_ is not 7 falls through
        // with no change and no service call.
        if (ds.eof()) {
            throw new WorkingException(String.format("单据 %s 不存在", tbNo));
        } else if (ds.getInt("tb_status_") == 7) {
            var reiData = new DataRow();
            // Status goes first; if modifyStatus fails, the exception skips the second call, so
            // the reject remark is never saved without the status change.
            ds.setValue("tb_status_", 3);
            ds.setValue("status_", TBStatusEnum.已生效);
            reiData.copyValues(ds.current());
            var svr = new ServiceSign("SvrPReimburse.modifyStatus")
                    .callLocal(this, reiData);
            if (svr.isFail()) {
                throw new WorkingException(svr.dataOut().message());
            }
            // The modify call gets only the form number, the reject remark and check=true, not the
            // full row.
            var modifyData = new DataRow();
            modifyData.setValue("tb_no_", tbNo)
                    .setValue("remark_", checkRemark)
                    .setValue("check", true);
            svr = new ServiceSign("SvrPReimburse.modify")
                    .callLocal(this, modifyData);
            if (svr.isFail()) {
                throw new WorkingException(svr.dataOut().message());
            }
        }
    }

    @Override
    public void revoke(String tbNo, String autoRemark) throws UserNotFindException {
        // Only a head for this form that is still pending approval is opened.
        EntityOne<WorkflowHeadEntity> headOne = EntityOne.open(this, WorkflowHeadEntity.class, where -> {
            where.eq("TBNo_", tbNo);
            where.eq("Status_", WorkflowHeadEntity.WorkFlowStatusEnum.待签核);
        });
        WorkflowHeadEntity flowh = headOne.update(head -> {
            head.setStatus_(WorkflowHeadEntity.WorkFlowStatusEnum.作废);
        }).get();
        // If no pending head is found, revoke ends here and leaves body rows and messages alone.
        if(flowh == null){
            return;
        }
        // The head UID limits the body updates and the notice query to rows of this one workflow
        // run.
        Long huid = flowh.getUID_();
        // 待签核状态的明细修改为已作废状态
        EntityMany.open(this, WorkflowBodyEntity.class, where -> {
                    where.eq("TBNo_", tbNo);
                    where.eq("HUID_", huid);
                })
                .updateAll(item -> {
                    // Rows in other statuses keep their status, which lets approved rows still be
                    // found by the query below.
                    if (item.getStatus_() == WorkflowHeadEntity.WorkFlowStatusEnum.待签核) {
                        item.setCheckRemark_(autoRemark);
                        item.setStatus_(WorkflowHeadEntity.WorkFlowStatusEnum.作废);
                    }
                });
        // Status_ approved selects the users who have already signed this run, and they get the
        // revocation notice.
        SqlQuery noticeUsers = EntityMany.open(this, WorkflowBodyEntity.class, where -> {
            where.eq("TBNo_", tbNo);
            where.eq("HUID_", huid);
            where.eq("Status_", WorkflowHeadEntity.WorkFlowStatusEnum.核准);
        }).dataSet();
        // One message goes out per approved row, so a user listed on two approved rows gets two
        // messages.
        while (noticeUsers.fetch()) {
            new MVDefaultSender(noticeUsers.getString("FlowUser_"), "司机费用报销撤销申请通知", String.format("司机费用报销单%s 已撤销申请", tbNo))
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPReimburseApply.queryDesc?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // Title and body start with the same text; the previous approver is the current session
        // user's name.
        new MVDefaultSender(flowUser, "您有一条司机费用报销单等待审核", "您有一条司机费用报销单等待审核")
                .append("<br/>")
                .append("上一个审批人为：%s", this.getSession().getUserName())
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPReimburseApply.queryDesc?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "司机费用报销单审核结果通知", String.format("司机费用报销单%s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmPReimburseApply.queryDesc?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Four rule classes, built with List.of and so unchangeable: step-by-step users,
        // department job, basic user and basic department.
        return List.of(
                //逐级设置
                WorkflowUser.class,
                //部门职位设置
                WorkflowDeptJob.class,
                //基础设置（用户）
                WorkflowBasisUser.class,
                //基础设置（部门）
                WorkflowBasisDept.class);
    }
}
