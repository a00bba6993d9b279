/*
 * Lists the flows waiting on the signed-in user and lets them sign one. execute joins wf_flowb
 * steps to their wf_flowh heads and links each bill number to detail; detail and detailERP share a
 * private detail that loads the newest flow of that number, renders the bill, and, only when the
 * user holds an open step, adds a remark box with pass and reject. A press calls the SvrWorkflow
 * service, leaves a message in a per-user buffer and redirects to the list, which shows it once.
 */
package site.obvoro.oa.workflow.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.entity.WorkflowHeadEntity.WorkFlowStatusEnum;
import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UISheetHelp;

/**
 * 我的签核: the bills that wait for the signed-in user's approval, and the page of one flow: the
 * submitted bill as its ApprovalsParser shows it (else its subject and remark), with pass and reject.
 */
@Webform(module = "OA", name = "我的签核", group = MenuGroupEnum.日常操作)
@Component
@Permission("users")
@Scope("prototype")
public class FrmMyWorkFlow extends CustomForm {

    /** The pending flows whose open step is the user's. */
    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle("我的签核");
        new UISheetHelp(page.getToolBar(this)).addLine("等待您签核的单据，点击单号进入签核");

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select h.TBNo_,h.TB_,h.Subject_,h.AppUser_,h.AppDate_ from wf_flowb b");
        ds.add("inner join wf_flowh h on h.UID_=b.HUID_");
        // Status_ 0 on the head keeps only flows still in progress; with openSteps, the same pair
        // of conditions decides in detail whether the user may sign.
        openSteps(ds.addWhere().eq("h.Status_", 0)).build();
        ds.add("order by h.UID_");
        ds.openReadonly();

        DataGrid grid = page.createGrid(page.getContent(), ds);
        ItField it = new ItField(grid);
        StringField tbNo = new StringField(grid, "单号", "TBNo_", 5);
        // The link carries only the bill number, and detail opens the newest flow of that number.
        tbNo.createUrl((row, url) -> url.setSite("FrmMyWorkFlow.detail").putParam("tbNo", row.getString("TBNo_")));
        StringField tb = new StringField(grid, "类别", "TB_", 2);
        StringField subject = new StringField(grid, "主题", "Subject_", 12);
        // a flow's subject is written as HTML by its workflow
        subject.createText((row, html) -> html.print(row.getString("Subject_")));
        StringField appUser = new StringField(grid, "申请人", "AppUser_", 4);
        appUser.createText((row, html) -> html.print(UserList.getName(row.getString("AppUser_"))));
        DateTimeField appDate = new DateTimeField(grid, "送签时间", "AppDate_", 6);
        // On phones the fields are regrouped into three lines; elsewhere the default layout is
        // kept.
        if (isPhone()) {
            grid.addLine().addItem(it, tbNo, tb);
            grid.addLine().addItem(subject);
            grid.addLine().addItem(appUser, appDate).setTable(true);
        }

        // A message left by detail after signing, stored under this user and form, survives the
        // redirect; it is shown once and then blanked so a reload does not repeat it.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmMyWorkFlow");
        String msg = page.getValue(buff, "msg");
        if (!"".equals(msg)) {
            page.setMessage(msg);
            buff.setValue("msg", "");
        }
        return page;
    }

    /** The flow of bill tbNo, the latest; its approver passes or rejects it here. */
    public IPage detail() throws Exception {
        return detail(false);
    }

    /** The flow of an ERP bill, as the notice of WorkFlowERP links it. */
    public IPage detailERP() throws Exception {
        return detail(true);
    }

    private IPage detail(boolean erp) throws Exception {
        String tbNo = getRequest().getParameter("tbNo");
        UICustomPage page = new UICustomPage(this);
        page.getHeader().addLeftMenu("FrmMyWorkFlow", "我的签核");
        page.getHeader().setPageTitle("签核单据");

        MysqlQuery flow = new MysqlQuery(this);
        flow.add("select * from wf_flowh");
        SqlWhere where = flow.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo);
        if (erp)
            where.eq("IsERP_", true);
        where.build();
        // Newest first and at most one row: a bill submitted more than once shows its latest flow.
        flow.add("order by UID_ desc");
        flow.setMaximum(1);
        flow.openReadonly();
        if (flow.eof())
            return page.setMessage(String.format("单据 %s 没有签核流程", tbNo));

        // Data_ holds the submitted header as JSON, with its lines as DataSet JSON under tranB.
        DataRow head = new DataRow().setJson(flow.getString("Data_"));
        // The parser bean is named ApprovalsParser plus TB_, so a TB_ of XY looks up
        // ApprovalsParserXY; a bean of another type gives null and the plain view below.
        AbstractApprovalsParserBills parser = Application.getBean("ApprovalsParser" + flow.getString("TB_"))
                instanceof AbstractApprovalsParserBills item ? item : null;
        if (parser != null && head.size() > 0) {
            UIFormHorizontal form = new UIFormHorizontal(page.getContent());
            form.setRecord(head);
            parser.initHeadColumns(form);
            DataSet body = new DataSet().setJson(head.getString("tranB"));
            parser.initBodyColumns(page.createGrid(page.getContent(), body), this);
            parser.initToolBar(page.getToolBar(this), body);
        } else {
            UIFormHorizontal form = new UIFormHorizontal(page.getContent());
            // Fallback view: only number, remark and subject, read from the flow head.
            form.current().copyValues(flow.current(), "TBNo_", "Remark_");
            new StringField(form, "单号", "TBNo_").setReadonly(true);
            new StringField(form, "备注", "Remark_").setReadonly(true);
            new UIText(page.getContent()).setText(String.format("<p>主题：%s</p>", flow.getString("Subject_")));
        }

        // the user's open step of the pending flow, if any
        MysqlQuery step = new MysqlQuery(this);
        step.add("select b.It_ from wf_flowb b inner join wf_flowh h on h.UID_=b.HUID_");
        openSteps(step.addWhere().eq("b.HUID_", flow.getLong("UID_")).eq("h.Status_", 0)).build();
        step.openReadonly();
        // No row means the user has no open step in this pending flow, so only the status is
        // shown, named by Status_ used as an index into WorkFlowStatusEnum.
        if (step.eof())
            return page.setMessage("签核状态：" + WorkFlowStatusEnum.values()[flow.getInt("Status_")]);

        UIFormHorizontal check = new UIFormHorizontal(page.getContent());
        check.setId("check");
        new TextAreaField(check, "签核意见", "remark");
        new ButtonField(check.getButtons(), "通过", "opera", "pass");
        new ButtonField(check.getButtons(), "拒签", "opera", "fail");
        // readAll gives the opera value of the button pressed; on the first visit there is none,
        // so the page just shows the form.
        String opera = check.readAll();
        if (!"pass".equals(opera) && !"fail".equals(opera))
            return page;
        // The button value picks the service, SvrWorkflow.pass or SvrWorkflow.fail, and It_ tells
        // it which step of the bill is being signed.
        ServiceSign svr = new ServiceSign("SvrWorkflow." + opera).callLocal(this,
                DataRow.of("tbNo", tbNo, "it", step.getInt("It_"), "remark", check.current().getString("remark")));
        // On failure the page stays and shows the service's message.
        if (svr.isFail())
            return page.setMessage(svr.message());
        new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmMyWorkFlow").setValue("msg",
                String.format("单据 %s %s", tbNo, "pass".equals(opera) ? "已签核通过" : "已拒签"));
        // After success the user returns to the list, which shows the message stored just above.
        return new RedirectPage(this, "FrmMyWorkFlow");
    }

    /** Adds the conditions of the steps that wait for the user: an approver's, open and unsigned. */
    private SqlWhere openSteps(SqlWhere where) {
        // Shared by the list and detail so both agree on which steps belong to the user.
        return where.eq("b.CorpNo_", getCorpNo()).eq("b.FlowUser_", getUserCode()).neq("b.Type_", 0)
                .eq("b.Status_", 0).eq("b.IsSubCheck_", true);
    }
}
