/*
 * Runs the approval of a bill in three calls, each on the session of whoever acts. check builds
 * the list of approvers from the corp's wf_scheme and wf_rule setup, then writes a pending head
 * and one numbered step per user. pass and fail each close one step of the pending flow. Only one
 * step is open at a time, marked by IsSubCheck_; pass moves that mark to the next pending approval
 * step or, when none is left, closes the whole flow. Subclasses fill WorkflowData in initData and
 * supply the notification and effect hooks, and each write runs inside a transaction committed at
 * its end.
 */
package site.obvoro.common.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataValidateException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.WorkflowBodyEntity;
import site.obvoro.common.core.entity.WorkflowHeadEntity;
import site.obvoro.common.core.entity.WorkflowHeadEntity.WorkFlowStatusEnum;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVWorkflowSender;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/**
 * The engine of the approval flows. A submitted bill (check) gets a flow in wf_flowh, with one
 * step in wf_flowb for each approver that initUsers finds, and its first approver is notified.
 * Each pass notifies the next approver; the last runs onPass, onAfterPass and sendQueue. A
 * rejection runs onFail.
 */
public abstract class CustomWorkflow implements WorkflowImpl {
    /**
     * Set through setSession before use; every query and entity here is opened with this object as
     * its handle.
     */
    private ISession session;
    /**
     * Approvers and informed users from the latest check; null until check runs, empty when that
     * check started no flow.
     */
    private List<String> checkUsers;
    private List<String> noticeUsers;

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    /**
     * A subclass that overrides this returns the classes whose simple names wf_scheme's Scheme_
     * may hold.
     */
    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    /**
     * Rule_ of each wf_rule row must be the simple name of one of these classes, or create throws.
     */
    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        return List.of(WorkflowUser.class);
    }

    /** Fills the flow's data from the submitted header row. */
    protected abstract void initData(WorkflowData data, DataRow cdsTranH) throws DataException;

    /**
     * Adds the approvers of the corp's setup for the bill type: the levels (wf_rule) of the case
     * that the corp's scheme picks, or, with no scheme set up, the levels outside any case.
     */
    protected void initUsers(WorkflowUsers users, WorkflowData data)
            throws WorkingException, ServiceExecuteException, DataValidateException, UserNotFindException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from wf_rule");
        // The case code from findCase picks which levels apply; "" selects the levels set up with
        // an empty SchemeCode_.
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TB_", data.tb()).eq("SchemeCode_", findCase(data)).build();
        // Ordering by It_ then UID_ fixes the approvers' order, which check turns into the steps'
        // order.
        ds.add("order by It_,UID_");
        ds.openReadonly();
        while (ds.fetch()) {
            WorkflowRuleImpl rule = create(getRules(), ds.getString("Rule_"), data);
            // WorkflowUsers drops a code it already has, so a user named by two levels keeps only
            // the first level's place and kind.
            for (String userCode : rule.getUsers(users, data, ds.current()))
                users.addUser(userCode, ds.getBoolean("Notice_"));
        }
    }

    /** The Code_ of the case (wf_scheme) that applies to the bill; "" when no scheme of the type is set up. */
    private String findCase(WorkflowData data) throws WorkingException {
        List<String> names = new ArrayList<>();
        // Only wf_scheme rows whose Scheme_ names a class of getSchemes are read.
        getSchemes().forEach(item -> names.add(item.getSimpleName()));
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from wf_scheme");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TB_", data.tb()).in("Scheme_", names).build();
        ds.add("order by UID_");
        ds.openReadonly();
        if (ds.eof())
            return "";
        // The scheme on the earliest row (lowest UID_) is the one used; rows of any other scheme
        // are skipped by the loop below.
        String name = ds.getString("Scheme_");
        WorkflowSchemeImpl scheme = create(getSchemes(), name, data);
        while (ds.fetch()) {
            // Example: with rows UID_ 1 A/X, 2 B/Y and 3 A/Z, scheme A is used, row Y is never
            // tried, and the code of the first A row that match accepts is returned.
            if (name.equals(ds.getString("Scheme_")) && scheme.match(data, ds.current()))
                return ds.getString("Code_");
        }
        // Falling through means the bill fits no case of the chosen scheme; the message names the
        // scheme by its Description when it has one, else by its class name.
        Description title = scheme.getClass().getAnnotation(Description.class);
        throw new WorkingException(String.format("单据 %s 不在签核方案（%s）的任何设置之内", data.tbNo(),
                title == null ? name : title.value()));
    }

    private static <T> T create(List<Class<? extends T>> classes, String name, WorkflowData data)
            throws WorkingException {
        // The first class whose simple name equals name is built with its no-argument constructor,
        // giving a new instance on each call.
        for (Class<? extends T> clazz : classes) {
            if (clazz.getSimpleName().equals(name)) {
                try {
                    return clazz.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A class that cannot be built this way is rethrown unchecked rather than as a
                    // WorkingException.
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        // Reached when a setup row names a class that the given list doesn't hold.
        throw new WorkingException(String.format("%s 不适用于单据类型 %s 的签核设置", name, data.tb()));
    }

    @Override
    public boolean check(DataRow cdsTranH) throws DataException {
        WorkflowData data = new WorkflowData(cdsTranH);
        initData(data, cdsTranH);
        // Resetting before the early returns means getCheckUsers and getNoticeUsers never show
        // users from an earlier bill.
        checkUsers = List.of();
        noticeUsers = List.of();
        if (data.finish())
            return true;
        WorkflowUsers users = new WorkflowUsers(this);
        initUsers(users, data);
        checkUsers = users.checkUsers();
        noticeUsers = users.noticeUsers();
        // With no approvers the bill passes at once: true is returned and no flow rows are
        // written.
        if (checkUsers.isEmpty())
            return true;
        try (Transaction tx = new Transaction(this)) {
            // A bill that already has a pending flow is refused, so check never starts a second
            // pending flow for the same number.
            WorkflowHeadEntity flow = EntityOne.open(this, WorkflowHeadEntity.class, where -> {
                where.eq("TBNo_", data.tbNo());
                where.eq("Status_", WorkFlowStatusEnum.待签核);
            }).isPresentThrow(() -> new WorkingException(String.format("单据 %s 已在签核中", data.tbNo())))
                    .orElseInsert(item -> {
                        item.setTBNo_(data.tbNo());
                        item.setTB_(data.tb());
                        // Drops the first eight characters of the class name, so a class
                        // WorkFlowAB stores AB.
                        item.setWorkflow_(getClass().getSimpleName().substring("WorkFlow".length()));
                        item.setSubject_(data.subject());
                        item.setRemark_(data.remark());
                        item.setData_(cdsTranH.json());
                        item.setStatus_(WorkFlowStatusEnum.待签核);
                    });
            MysqlQuery steps = new MysqlQuery(this);
            steps.add("select * from wf_flowb");
            steps.addWhere().eq("HUID_", flow.getUID_()).build();
            steps.open();
            // Approvers come first and informed users after, numbered It_ from 1. With approvers
            // [a, b] and informed [c], a is step 1, b is step 2, and c is step 3 with Type_ 0.
            List<String> all = new ArrayList<>(checkUsers);
            all.addAll(noticeUsers);
            for (int i = 0; i < all.size(); i++) {
                steps.append();
                steps.setValue("CorpNo_", getCorpNo());
                steps.setValue("HUID_", flow.getUID_());
                steps.setValue("TBNo_", data.tbNo());
                steps.setValue("It_", i + 1);
                steps.setValue("Type_", i < checkUsers.size() ? 1 : 0);
                steps.setValue("FlowUser_", all.get(i));
                // Only the first approver's step starts open; pass hands the mark on to the next
                // one.
                steps.setValue("IsSubCheck_", i == 0);
                steps.setValue("Status_", WorkFlowStatusEnum.待签核);
                steps.post();
            }
            // checkUsers is non-empty here, so index 0 exists.
            onNotifyNextUser(checkUsers.get(0), data.tbNo(), data.subject());
            tx.commit();
        }
        // false tells the caller that the bill now waits for approval.
        return false;
    }

    @Override
    public void pass(String tbNo, int it, String checkRemark) throws DataException {
        try (Transaction tx = new Transaction(this)) {
            MysqlQuery flow = openFlow(tbNo);
            // openStep leaves the cursor on step it, which closeStep then edits; this must happen
            // before first() moves the cursor.
            MysqlQuery steps = openStep(flow, tbNo, it);
            closeStep(steps, WorkFlowStatusEnum.核准, checkRemark);
            steps.first();
            while (steps.fetch()) {
                // Looks for a later approval step that is still pending (Status_ 0); Type_ 0 steps
                // only inform, so they are skipped.
                if (steps.getInt("Type_") != 0 && steps.getInt("It_") > it && steps.getInt("Status_") == 0) {
                    steps.edit();
                    steps.setValue("IsSubCheck_", true);
                    steps.post();
                    onNotifyNextUser(steps.getString("FlowUser_"), tbNo, flow.getString("Subject_"));
                    // Commits with the flow still pending; the newly opened step waits for its own
                    // approver.
                    tx.commit();
                    return;
                }
            }
            // Reached only when no later approval step waits, that is, when step it was the last
            // approver.
            closeFlow(flow, WorkFlowStatusEnum.核准);
            onPass(tbNo, it, checkRemark);
            // The submitter is read from the head's AppUser_.
            onAfterPass(tbNo, flow.getString("AppUser_"));
            steps.first();
            // Informed users hear of the bill only now, once it has fully passed; a code unknown
            // to the corp makes send throw before the commit.
            while (steps.fetch()) {
                if (steps.getInt("Type_") == 0)
                    new MVWorkflowSender(steps.getString("FlowUser_"), String.format("单据 %s 已签核", tbNo),
                            flow.getString("Subject_")).send(this);
            }
            sendQueue(tbNo);
            tx.commit();
        }
    }

    @Override
    public void fail(String tbNo, int it, String checkRemark) throws DataException {
        try (Transaction tx = new Transaction(this)) {
            MysqlQuery flow = openFlow(tbNo);
            // Step it and the head are both marked rejected. Later steps keep their pending rows
            // but can no longer be reached, because openFlow finds only pending heads.
            closeStep(openStep(flow, tbNo, it), WorkFlowStatusEnum.拒签, checkRemark);
            closeFlow(flow, WorkFlowStatusEnum.拒签);
            onFail(tbNo, it, checkRemark);
            tx.commit();
        }
    }

    private MysqlQuery openFlow(String tbNo) throws WorkingException {
        MysqlQuery flow = new MysqlQuery(this);
        flow.add("select * from wf_flowh");
        // A passed, rejected or revoked flow doesn't count, and gives the error below.
        flow.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).eq("Status_", WorkFlowStatusEnum.待签核).build();
        flow.open();
        if (flow.eof())
            throw new WorkingException(String.format("单据 %s 没有待签核的流程", tbNo));
        return flow;
    }

    /** The flow's steps, at step it, which must be the session user's and the one now open. */
    private MysqlQuery openStep(MysqlQuery flow, String tbNo, int it) throws WorkingException {
        MysqlQuery steps = new MysqlQuery(this);
        steps.add("select * from wf_flowb");
        steps.addWhere().eq("HUID_", flow.getLong("UID_")).build();
        steps.add("order by It_");
        steps.open();
        // A step that is missing, or of Type_ 0 (inform only), cannot be passed or rejected.
        if (!steps.locate("It_", it) || steps.getInt("Type_") == 0)
            throw new WorkingException(String.format("单据 %s 没有第 %s 步签核", tbNo, it));
        // A step that is already checked, or that the step before it hasn't opened yet, is
        // refused.
        if (steps.getInt("Status_") != 0 || !steps.getBoolean("IsSubCheck_"))
            throw new WorkingException(String.format("单据 %s 的第 %s 步不在待签核中", tbNo, it));
        // Only the user named on the step may act on it.
        if (!getUserCode().equals(steps.getString("FlowUser_")))
            throw new WorkingException(String.format("您不是单据 %s 第 %s 步的审核人", tbNo, it));
        return steps;
    }

    /** Writes the check of the step at the current record. */
    private void closeStep(MysqlQuery steps, WorkFlowStatusEnum status, String checkRemark) {
        steps.edit();
        steps.setValue("Status_", status);
        steps.setValue("CheckUser_", getUserCode());
        steps.setValue("CheckRemark_", checkRemark);
        steps.setValue("CheckTime_", new Datetime());
        steps.post();
    }

    /**
     * Closes the head with its final status; pass and fail call it, each after closing a step.
     */
    private void closeFlow(MysqlQuery flow, WorkFlowStatusEnum status) {
        flow.edit();
        flow.setValue("Status_", status);
        flow.setValue("UpdateUser_", getUserCode());
        flow.setValue("UpdateDate_", new Datetime());
        flow.post();
    }

    /** Withdraws the bill's pending flow: it and its open steps become 作废, with the remark. */
    public void revoke(String tbNo, String autoRemark) throws ServiceException {
        // get() gives null when no flow is pending, so revoking an unsubmitted or finished bill
        // does nothing.
        WorkflowHeadEntity flow = EntityOne.open(this, WorkflowHeadEntity.class, where -> {
            where.eq("TBNo_", tbNo);
            where.eq("Status_", WorkFlowStatusEnum.待签核);
        }).update(head -> head.setStatus_(WorkFlowStatusEnum.作废)).get();
        if (flow == null)
            return;
        // Only steps that are still pending are voided; steps already checked keep their outcome.
        EntityMany.open(this, WorkflowBodyEntity.class, where -> {
            where.eq("HUID_", flow.getUID_());
            where.eq("Status_", WorkFlowStatusEnum.待签核);
        }).updateAll(item -> {
            item.setCheckRemark_(autoRemark);
            item.setStatus_(WorkFlowStatusEnum.作废);
        });
    }

    /**
     * Does nothing here. pass calls it last, inside its transaction, so an override that throws
     * keeps pass from committing.
     */
    @Override
    public void sendQueue(String tbNo) {
    }

    @Override
    public List<String> getCheckUsers() {
        return checkUsers;
    }

    @Override
    public List<String> getNoticeUsers() {
        return noticeUsers;
    }

    /** Tells the approver of the step now open that the bill waits for them. */
    protected abstract void onNotifyNextUser(String flowUser, String tbNo, String subject)
            throws UserNotFindException;

    /** Makes the bill effective, once its last step has passed. */
    protected abstract void onPass(String tbNo, int it, String checkRemark) throws DataException;

    /** Puts the rejected bill back and tells its creator why. */
    protected abstract void onFail(String tbNo, int it, String checkRemark) throws DataException;
}
