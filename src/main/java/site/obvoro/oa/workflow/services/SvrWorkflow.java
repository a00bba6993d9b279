/*
 * Exposes the approval flow as service functions that look up a workflow bean by name and hand the
 * work to it. submit resolves the bean WorkFlow plus the workflow field and asks it to check the
 * header. It returns the finish flag in the head, with one row per check user and that user's
 * name. pass, fail and revoke take the named workflow or, failing that, the one remembered by the
 * bill's pending row in wf_flowh. pass and fail also look up the user's step in wf_flowb before
 * the workflow acts.
 */
package site.obvoro.oa.workflow.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowImpl;

/**
 * The approval flows as service functions: a bill is submitted through its workflow (bean
 * WorkFlowXX, named by XX); pass, fail and revoke find the workflow that the bill's pending flow
 * remembers, unless one is named.
 */
@Component
@Scope("prototype")
public class SvrWorkflow implements IService {

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrWorkflow.class);
    }

    @Description("送签：以签核流程 WorkFlow<workflow> 提交单据表头（单身以 DataSet JSON 放在 tranB）")
    @DataValidate(value = "workflow", name = "签核流程")
    public DataSet submit(IHandle handle, DataRow headIn) throws DataException {
        WorkflowImpl flow = getWorkflow(handle, headIn.getString("workflow"));
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("finish", flow.check(headIn));
        // A null list from getCheckUsers leaves the data set with only its head.
        if (flow.getCheckUsers() != null) {
            for (String userCode : flow.getCheckUsers())
                dataOut.append().setValue("FlowUser_", userCode).setValue("Name_", UserList.getName(userCode));
        }
        return dataOut.setOk();
    }

    @Description("签核通过：单据 tbNo 的第 it 步（缺省为当前用户待签核的一步），意见 remark")
    @DataValidate(value = "tbNo", name = "单号")
    public boolean pass(IHandle handle, DataRow headIn) throws DataException {
        WorkflowImpl flow = getWorkflow(handle, headIn);
        // getStep gives 0 only when no pending flow exists, which can reach here only when
        // workflow was named, since otherwise getWorkflow has already thrown.
        flow.pass(headIn.getString("tbNo"), getStep(handle, headIn), headIn.getString("remark"));
        return true;
    }

    @Description("签核拒签：单据 tbNo 的第 it 步（缺省为当前用户待签核的一步），原因 remark")
    @DataValidate(value = "tbNo", name = "单号")
    public boolean fail(IHandle handle, DataRow headIn) throws DataException {
        WorkflowImpl flow = getWorkflow(handle, headIn);
        flow.fail(headIn.getString("tbNo"), getStep(handle, headIn), headIn.getString("remark"));
        return true;
    }

    @Description("撤销送签：作废单据 tbNo 待签核的流程，未签的步骤记上 remark")
    @DataValidate(value = "tbNo", name = "单号")
    public boolean revoke(IHandle handle, DataRow headIn) throws DataException {
        // Only a CustomWorkflow offers revoke; any other workflow is refused here.
        if (!(getWorkflow(handle, headIn) instanceof CustomWorkflow flow))
            throw new WorkingException("当前单据暂不支持撤销");
        flow.revoke(headIn.getString("tbNo"), headIn.getString("remark"));
        return true;
    }

    /** The workflow named in headIn, else the one that the pending flow of bill tbNo remembers. */
    private WorkflowImpl getWorkflow(IHandle handle, DataRow headIn) throws WorkingException {
        // A named workflow wins, so wf_flowh is not read at all.
        if (headIn.hasValue("workflow"))
            return getWorkflow(handle, headIn.getString("workflow"));
        String tbNo = headIn.getString("tbNo");
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Workflow_,IsERP_ from wf_flowh");
        ds.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("TBNo_", tbNo).eq("Status_", 0).build();
        ds.openReadonly();
        // With no pending flow the bill cannot be resolved, and the error names tbNo.
        if (ds.eof())
            throw new WorkingException(String.format("单据 %s 没有待签核的流程", tbNo));
        // Example: a pending row with IsERP_ true resolves to WorkFlowERP whatever Workflow_
        // holds; with IsERP_ false and Workflow_ AB it resolves to WorkFlowAB.
        return getWorkflow(handle, ds.getBoolean("IsERP_") ? "ERP" : ds.getString("Workflow_"));
    }

    private WorkflowImpl getWorkflow(IHandle handle, String workflow) throws WorkingException {
        // Anything that is not a WorkflowImpl, null included, ends in a WorkingException naming
        // the bean.
        if (!(Application.getBean("WorkFlow" + workflow) instanceof WorkflowImpl flow))
            throw new WorkingException(String.format("签核流程 WorkFlow%s 不存在", workflow));
        // Every route to a workflow passes here, so the bean always gets the caller's session
        // before any call on it.
        flow.setSession(handle.getSession());
        return flow;
    }

    /**
     * The session user's open step of the pending flow of tbNo (the step it, if given), as FrmMyWorkFlow finds it;
     * 0 when the bill has no pending flow, which its workflow refuses.
     */
    private int getStep(IHandle handle, DataRow headIn) throws WorkingException {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select b.It_,b.FlowUser_,b.Type_,b.Status_,b.IsSubCheck_ from wf_flowb b inner join wf_flowh h on h.UID_=b.HUID_");
        ds.addWhere().eq("h.CorpNo_", handle.getCorpNo()).eq("h.TBNo_", headIn.getString("tbNo")).eq("h.Status_", 0).build();
        // Steps are read in It_ order, so the lowest matching step is returned.
        ds.add("order by b.It_");
        ds.openReadonly();
        // No pending flow gives 0, not an error.
        if (ds.eof())
            return 0;
        while (ds.fetch()) {
            // A step matches when it is the session user's, its Type_ is not 0, its Status_ is 0
            // and IsSubCheck_ is set, and, if it is given, its It_ equals it. Example: steps 1 and
            // 2 both open for the user give 2 with it 2, and 1 without it.
            if (ds.getString("FlowUser_").equals(handle.getUserCode()) && ds.getInt("Type_") != 0
                    && ds.getInt("Status_") == 0 && ds.getBoolean("IsSubCheck_")
                    && (!headIn.hasValue("it") || headIn.getInt("it") == ds.getInt("It_")))
                return ds.getInt("It_");
        }
        // Rows exist but none matches, so this is an error rather than 0.
        throw new WorkingException(String.format("单据 %s 没有等待您签核的步骤", headIn.getString("tbNo")));
    }
}
