/*
 * Shows a staff change bill for approval. initHeadColumns cuts TBDate_ in the current record down
 * to its date and binds read-only header fields, among them a Type_ option field with a single
 * registered value. initBodyColumns lists one employee per line, with a combined name cell and
 * card rows for phone clients. initToolBar adds nothing.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserTE extends AbstractApprovalsParserBills {
    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Overwrites TBDate_ in the current record with its date-only value, so the string field
        // shows no time part.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "异动单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        // The option field maps the stored Type_ value to a label; only "0" is registered, and it
        // is shown as 转正.
        OptionField type = new OptionField(form, "类型", "Type_");
        type.put("0", "转正");
        type.setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "制单人员", "AppUser_").setReadonly(true);
        new StringField(form, "更新人员", "UpdateUser_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {

        AbstractField it = new StringField(grid, "序", "It_", 2)
                .setAlign("center").setShortName("");
        it.createText((record, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", record.getInt("It_"));
            } else {
                html.print(Utils.intToStr(record.getInt("It_")));
            }
        });
        new StringField(grid, "员工工号", "PersonCode_", 4);
        StringField personName = new StringField(grid, "员工姓名", "PersonName", 4);
        personName.setShortName("");
        // On phones PersonName "A&B" with PersonCode_ "E01" prints
        // "<strong>A&amp;B(E01)</strong>"; other clients print only the escaped name, since the
        // code has its own column.
        personName.createText((record, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s(%s)</strong>", escapeHtml(record.getString("PersonName")),
                        escapeHtml(record.getString("PersonCode_")));
            } else {
                html.print(escapeHtml(record.getString("PersonName")));
            }
        });
        StringField deptCode = new StringField(grid, "部门代码", "DeptCode_", 4);
        StringField deptName = new StringField(grid, "部门名称", "DeptName", 4);
        DateField finalDate = new DateField(grid, "确认时间", "FinalDate_", 6);
        StringField remark = new StringField(grid, "备注", "Remark_", 7);

        // Phone clients get three rows: the sequence with the name cell, then department code with
        // name, then confirm date with remark.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, personName);
            grid.addLine().addItem(deptCode, deptName).setTable(true);
            grid.addLine().addItem(finalDate, remark).setTable(true);
        }

    }

    /**
     * Left empty, so this bill shows no toolbar totals.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }

    /**
     * Same rules as the other parsers' copies: &, <, >, double and single quotes become entities,
     * and null returns null.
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
