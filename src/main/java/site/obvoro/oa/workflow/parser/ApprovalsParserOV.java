/*
 * Shows an attendance bill for approval. initHeadColumns first cuts TBDate_, BeginDate_ and
 * EndDate_ in the current record down to dates and then binds read-only header fields, with the
 * hour total as the only numeric one. initBodyColumns lists one employee per grid line, with a
 * combined name cell and paired card rows for phone clients. initToolBar adds nothing, so this
 * bill shows no totals section.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserOV extends AbstractApprovalsParserBills {
    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // All three dates are reduced in the shared record before display; BeginTime_ and EndTime_
        // are separate fields and keep their values.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        form.current().setValue("BeginDate_", form.current().getFastDate("BeginDate_").getDate());
        form.current().setValue("EndDate_", form.current().getFastDate("EndDate_").getDate());
        new StringField(form, "单据别号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "考勤类别", "TypeName").setReadonly(true);
        new StringField(form, "开始日期", "BeginDate_").setReadonly(true);
        new StringField(form, "开始时间", "BeginTime_").setReadonly(true);
        new StringField(form, "结束日期", "EndDate_").setReadonly(true);
        new StringField(form, "结束时间", "EndTime_").setReadonly(true);
        new StringField(form, "备注信息", "Cause_").setReadonly(true);
        // HourNum_ is bound as a DoubleField, while the other header values are strings.
        new DoubleField(form, "合计时数", "HourNum_").setReadonly(true);
        new StringField(form, "制单人员", "AppUser_").setReadonly(true);
        new StringField(form, "制单时间", "AppDate_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2)
                .setAlign("center").setShortName("");
        // Same sequence cell as the other parsers: "<strong>3.</strong>" on phones, plain "3"
        // elsewhere.
        it.createText((record, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", record.getInt("It_"));
            } else {
                html.print(Utils.intToStr(record.getInt("It_")));
            }
        });
        new StringField(grid, "员工工号", "PersonCode_", 4);
        StringField name = new StringField(grid, "员工姓名", "Name_", 4);
        name.setShortName("");
        // On phones Name_ "A&B" with PersonCode_ "E01" prints "<strong>A&amp;B(E01)</strong>", so
        // the code needs no row of its own; other clients print only the escaped name.
        name.createText((record, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s(%s)</strong>", escapeHtml(record.getString("Name_")),
                        escapeHtml(record.getString("PersonCode_")));
            } else {
                html.print(escapeHtml(record.getString("Name_")));
            }
        });
        new StringField(grid, "部门代码", "DeptCode_", 4);
        StringField deptName = new StringField(grid, "部门名称", "DeptName", 4);
        StringField line = new StringField(grid, "所属班组", "Line_", 4);
        StringField lineName = new StringField(grid, "班组名称", "LineName", 4);
        StringField duty = new StringField(grid, "职务", "Duty_", 3);
        DateField beginDate = new DateField(grid, "开始日期", "BeginDate_", 6);
        StringField beginTime = new StringField(grid, "开始时间", "BeginTime_", 4);
        DateField endDate = new DateField(grid, "终止日期", "EndDate_", 6);
        StringField endTime = new StringField(grid, "终止时间", "EndTime_", 4);
        DoubleField num = new DoubleField(grid, "时数", "Num_", 4);
        DoubleField days = new DoubleField(grid, "天数", "Days", 4);

        // Only phones get these card rows. PersonCode_ is already shown in the name cell, and DeptCode_
        // gets no row.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, name);
            grid.addLine().addItem(deptName, duty).setTable(true);
            grid.addLine().addItem(line, lineName).setTable(true);
            grid.addLine().addItem(beginDate, beginTime).setTable(true);
            grid.addLine().addItem(endDate, endTime).setTable(true);
            grid.addLine().addItem(num, days).setTable(true);
        }
    }

    /**
     * Left empty, so no totals are added for this bill.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
    }

    /**
     * Uses the same rules as the copy in ApprovalsParserOD: the five HTML-special characters
     * become entities, null stays null and an empty string stays empty.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
