/*
 * Connects asset purchase requests (type FB) to the shared CustomWorkflow approval chain. initData
 * turns the request header row into the workflow record, with a subject line and the dept_ and
 * amount_ options. initUsers adds the approver resolved by the TranFBWorkFlowUser option bean. The
 * remaining methods are event callbacks: approval writes header status 1 through a finance
 * service, and rejection rewrites the ware_fbh row directly. The two notify callbacks only send
 * messages linking to FrmWareTranFB.modify. Prototype scope gives every bean lookup its own
 * instance.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.admin.options.corp.TranFBWorkFlowUser;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.oa.workflow.WorkflowUsers;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeByDept;
import site.obvoro.common.workflow.WorkflowSchemeByDeptAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowFB extends CustomWorkflow {
    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(
                WorkflowSchemeByAmount.class,
                WorkflowSchemeByDept.class,
                WorkflowSchemeByDeptAmount.class);
    }

    @Override
    protected void initData(WorkflowData work, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        work.setTb(TBType.FB.name());
        // The record counts as finished only at header status 1, the same value onPass writes.
        work.setFinish(cdsTranH.getInt("Status_") == 1);
        String tbNo = cdsTranH.getString("TBNo_");
        String deptCode = cdsTranH.getString("DeptCode_");
        String userCode = cdsTranH.getString("UserCode_");
        work.setTbNo(tbNo);

        // Display names for the creator and department come from batch caches looked up by their
        // codes. They appear only in the subject text, while the dept_ option keeps the raw code.
        BatchCache<PhrEntity> phr = EntityQuery.findBatch(this, PhrEntity.class);
        var userName = phr.getOrDefault(PhrEntity::getName_, userCode);
        BatchCache<DeptEntity> deptList = EntityQuery.findBatch(this, DeptEntity.class);
        String deptName = deptList.getOrDefault(DeptEntity::getName_, deptCode);
        // The amount is a double printed with %s, so 1500 shows as 1500.0, whereas the amount_
        // option takes the column's string form.
        String subject = String.format("请购部门：%s，请购人：%s，供应商：%s，金额：%s", deptName, userName,
                cdsTranH.getString("SupName_"), cdsTranH.getDouble("TOriAmount_"));

        work.setOption("dept_", deptCode);
        work.setOption("amount_", cdsTranH.getString("TOriAmount_"));
        work.setSubject(subject);
        work.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    protected void initUsers(WorkflowUsers flow, WorkflowData work)
            throws WorkingException, ServiceExecuteException {
        // Only one approver is added here: the user this option bean resolves for the current
        // context.
        TranFBWorkFlowUser workFlowUser = Application.getBean(TranFBWorkFlowUser.class);
        var manager = workFlowUser.getValue(this);
        flow.addUser(manager, false);
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Status 1 is written through the finance service rather than directly. A failed call
        // becomes a DataValidateException carrying the service's message.
        ServiceSign svr = FinanceServices.SvrWareTranFB.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws TBNoNotFindException, UserNotFindException {
        // Rejection loads the request header for the current corp. An unknown number raises
        // TBNoNotFindException before anything is changed.
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "ware_fbh");
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), escapeSql(tbNo));
        ds.open();
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }
        // Only a header in status 2 is reset to 0 and its creator messaged. In any other status
        // the rejection leaves the row untouched and sends nothing.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();

            var subject = String.format("资产请购单 %s 已被 %s 拒签", tbNo, getSession().getUserName());

            // 发送消息给制单人
            String userCode = ds.getString("AppUser_");
            // The message follows post, so if saving throws, the creator is not told of a
            // rejection that was not stored.
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmWareTranFB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    /**
     * Doubles backslashes and single quotes so the number can sit inside the quoted SQL literal;
     * for example, A'B becomes A''B. A null value is returned as null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    // 通知下一级用户进行审核
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The workflow subject built in initData becomes the message body, followed by a link to
        // this request.
        new MVDefaultSender(flowUser, "您有一条资产请购单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmWareTranFB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    // 通知单据制单人审核完毕
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "资产请购单审核结果通知", String.format("资产请购单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmWareTranFB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
