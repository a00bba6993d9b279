/*
 * Generic sign-off for ERP documents, working directly on a wf_flowh header and its wf_flowb level
 * rows, where It_ is the level and Type_ 0 rows only receive notices. pass records the caller's
 * sign-off at one level and flags the next level so it may sign. Once every non-notice level is at
 * Status_ 1, pass closes the header and messages the notice users with the record built by
 * getCheckRecord. fail either sends the document back one level or rejects the whole header,
 * depending on the level and its Type_. Both methods require the header to be at Status_ 0, and on
 * success both end by setting SynchroStatus_ to 0.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVWorkflowSender;
import site.obvoro.common.oa.workflow.WorkflowImpl;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

/**
 * ERP 单据签核流程
 */
@Component
@Scope("prototype")
public class WorkFlowERP implements WorkflowImpl {
    private static final Logger log = LoggerFactory.getLogger(WorkFlowERP.class);

    /**
     * Set through setSession and returned by getSession; the queries below are built with this
     * object.
     */
    private ISession session;

    @Override
    public boolean check(DataRow cdsTranH) {
        return false;
    }

    @Override
    public void pass(String tbNo, int it, String checkRemark) throws ServiceException {
        // 检查该单据分控是否只能待审核状态才能签核
        MysqlQuery dsH = new MysqlQuery(this);
        dsH.add("select * from %s", "wf_flowh");
        // Only a header at Status_ 0 can be signed, so a header already passed or rejected fails
        // here.
        dsH.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).eq("Status_", 0).build();
        dsH.open();
        if (dsH.eof())
            throw new WorkingException(String.format("单据 %s 的签核状态不是待签核，无法签核，请确认！", tbNo));
        int uid = dsH.getInt("UID_");
        // 找到该分控的签核明细
        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from %s", "wf_flowb");
        dsB.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).eq("HUID_", uid).build();
        // Ordering by It_ matters: the loop below must reach lower levels before the current one.
        dsB.add("order by It_");
        dsB.open();
        if (dsB.eof())
            throw new WorkingException(String.format("单据 %s 签核列表为空！", tbNo));
        // 签核当前级别
        String flowUser = "";
        dsB.first();
        // The loop walks the levels in order and skips notice-only rows. Example with levels 1, 2
        // and 3 and it = 2: level 1 only records its FlowUser_, level 2 must already carry
        // IsSubCheck_ and is marked Status_ 1 for the caller, and level 3 gets IsSubCheck_ set
        // before the loop stops.
        while (dsB.fetch()) {
            if (dsB.getInt("Type_") == 0)
                continue;
            if (dsB.getInt("It_") < it) {
                flowUser = dsB.getString("FlowUser_");
                continue;
            }
            // 设置是否后续下一级是否自动签核
            if (dsB.getInt("It_") != it) {
                // The first level above it is flagged so it may sign next. The loop ends there, so
                // any later levels stay untouched.
                dsB.edit();
                dsB.setValue("IsSubCheck_", true);
                dsB.post();
                break;
            }
            // 不是后续审核人，则不予放行
            if (!dsB.getBoolean("IsSubCheck_"))
                throw new WorkingException(String.format("不支持跳过 %s 进行签核", flowUser));
            dsB.edit();
            dsB.setValue("Status_", 1);
            dsB.setValue("CheckUser_", getUserCode());
            dsB.setValue("CheckRemark_", checkRemark);
            dsB.setValue("CheckTime_", new Datetime());
            dsB.post();
        }
        // 审核是否已经全部通过
        boolean approve = true;
        List<String> informList = new ArrayList<>();
        dsB.first();
        // Any non-notice row not at Status_ 1 keeps the document open. Notice rows (Type_ 0) never
        // block approval; instead, their FlowUser_ is collected for the closing message.
        while (dsB.fetch()) {
            if (dsB.getInt("Status_") != 1)
                if (dsB.getInt("Type_") != 0)
                    approve = false;
            if (dsB.getInt("Type_") == 0)
                informList.add(dsB.getString("FlowUser_"));
        }
        // 审核已全部通过，再行处理
        if (approve) {
            dsH.edit();
            dsH.setValue("Status_", 1);
            dsH.setValue("UpdateUser_", getUserCode());
            dsH.setValue("UpdateDate_", new Datetime());
            dsH.post();
            // 通知所有被通知人
            for (String userCode : informList) {
                // Each send is wrapped on its own, so a failure for one user is only logged and
                // the remaining users still get their message. Empty user codes are skipped, and
                // the check record is rebuilt for each user.
                try {
                    String subject = String.format("订单 %s 已签核", tbNo);
                    if (!Utils.isEmpty(userCode))
                        new MVWorkflowSender(userCode, subject, "")
                                .append("签核记录：%s", getCheckRecord(uid)).append("<br/>")
                                .append("点击单号可进入单据明细页面：<a href=\"FrmMyWorkFlow.detailERP?tbNo=%s\">%s</a>",
                                        tbNo, tbNo)
                                .send(this);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }
        // 更新总单状态
        dsH.edit();
        // This runs on every pass that gets this far, whether or not the header was closed above.
        dsH.setValue("SynchroStatus_", 0);
        dsH.post();
    }

    @Override
    public void fail(String tbNo, int it, String checkRemark) throws WorkingException, ServiceExecuteException {
        // 检查该单据分控是否只能待审核状态才能签核
        MysqlQuery dsH = new MysqlQuery(this);
        dsH.add("select * from %s", "wf_flowh");
        dsH.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).eq("Status_", 0).build();
        dsH.open();
        if (dsH.eof())
            throw new WorkingException(String.format("单据 %s 的签核状态不是待签核，无法签核，请确认！", tbNo));
        int uid = dsH.getInt("UID_");
        // 找到该分控的签核明细
        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from %s", "wf_flowb");
        dsB.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).eq("HUID_", uid).build();
        dsB.add("order by It_");
        // Unlike pass, an empty list is not an error here. If level it is not found, the method
        // returns without writing anything, SynchroStatus_ included.
        dsB.open();
        // 确保找到当前流程编号
        if (!dsB.locate("It_", it))
            return;
        // 非第一道且 Type_ 不为 2 时，退回上一道审核人
        if (it != 1 && dsB.getInt("Type_") != 2) {
            // 认为拒绝当前帐号任务，所有的代理人将全部失效
            dsB.edit();
            // With IsSubCheck_ cleared, pass refuses this level until a sign-off at the level
            // below flags it again.
            dsB.setValue("IsSubCheck_", false);
            dsB.post();
            // 再找到上一道的审核人
            if (dsB.locate("It_", it - 1)) {
                dsB.edit();
                // The level below is reopened to Status_ 0 so it must sign again, while the header
                // stays at Status_ 0; for example, it = 3 reopens level 2.
                dsB.setValue("Status_", 0);
                dsB.post();
            }
        } else {
            // 更新主单状态
            dsH.edit();
            // At level 1, or at a level whose Type_ is 2, the whole document is rejected. The
            // header goes to Status_ 2, so neither pass nor fail will accept it again.
            dsH.setValue("Status_", 2);
            dsH.setValue("UpdateUser_", getUserCode());
            dsH.setValue("UpdateDate_", new Datetime());
            dsH.post();
            // 将当前及之前各级审核人全部拒签
            String flowUser = dsB.getString("FlowUser_");
            // FlowUser_ is read while the cursor is still on level it, before first() moves it.
            // The remark then names that level's user on every rejected row.
            checkRemark = String.format("主控：%s，拒签原因：%s", UserList.getName(flowUser), checkRemark);
            dsB.first();
            // Example with levels 1 to 3 and it = 2: levels 1 and 2 get Status_ 2 with the caller
            // and the prefixed remark, and level 3 is left as it is.
            while (dsB.fetch()) {
                // 当前审核人拒签
                if (it == dsB.getInt("It_")) {
                    dsB.edit();
                    dsB.setValue("Status_", 2);
                    dsB.setValue("CheckUser_", getUserCode());
                    dsB.setValue("CheckRemark_", checkRemark);
                    dsB.setValue("CheckTime_", new Datetime());
                    dsB.post();
                } else if (it > dsB.getInt("It_")) {
                    dsB.edit();
                    dsB.setValue("Status_", 2);
                    dsB.setValue("CheckUser_", getUserCode());
                    dsB.setValue("CheckRemark_", checkRemark);
                    dsB.setValue("CheckTime_", new Datetime());
                    dsB.post();
                }
            }
        }
        // 更新总单状态
        dsH.edit();
        // Reached from both branches of fail.
        dsH.setValue("SynchroStatus_", 0);
        dsH.post();
    }

    public String getCheckRecord(int uid) {
        StringBuilder record = new StringBuilder();
        MysqlQuery ds = new MysqlQuery(this);
        ds.setMaximum(-1);
        ds.add("select b.*,h.IsERP_ from %s b", "wf_flowb");
        // Only headers still waiting or flagged IsERP_ are joined, so for any other header the
        // record comes back empty.
        ds.add("inner join %s h on h.CorpNo_=b.CorpNo_ and h.UID_=b.HUID_ and (h.Status_=0 or h.IsERP_=1)", "wf_flowh");
        ds.add("where b.CorpNo_='%s' and b.HUID_='%s'", this.getCorpNo(), uid);
        ds.add("order by b.It_");
        ds.open();
        // 判断是否是代理签核
        while (ds.fetch()) {
            // For ERP headers, notice-only rows are left out. Numbering uses recNo, the row's
            // position, so skipped rows leave gaps in the numbers.
            if (ds.getBoolean("IsERP_") && ds.getInt("Type_") == 0)
                continue;
            String checkUser = ds.getString("CheckUser_");
            String flower = ds.getString("FlowUser_");
            // When ProxyUser_ contains the CheckUser_ code, the line says the signer acted for
            // FlowUser_; otherwise it names only the signer. Each entry starts with <br>, giving
            // one HTML line per level.
            if (ds.getString("ProxyUser_").contains(checkUser))
                record.append(String.format("<br>%s. 由 <strong style='color:black'>%s</strong> 代理 <strong style='color:black'>%s</strong> 进行了审核，%s，%s ", ds.recNo(),
                        UserList.getName(checkUser), UserList.getName(flower), ds.getDatetime("CheckTime_"),
                        ds.getString("CheckRemark_")));
            else
                record.append(String.format("<br>%s. 由 <strong style='color:black'>%s</strong> 进行了审核，%s，%s ", ds.recNo(),
                        UserList.getName(checkUser), ds.getDatetime("CheckTime_"), ds.getString("CheckRemark_")));
        }
        return record.toString();
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        // Only the WorkflowUser rule is offered, and no schemes are listed.
        return List.of(WorkflowUser.class);
    }

    @Override
    public List<String> getCheckUsers() {
        return null;
    }

    @Override
    public List<String> getNoticeUsers() {
        return null;
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {

    }

    @Override
    public void sendQueue(String tbNo) {

    }
}
