/*
 * Presents a salary adjustment bill for approval. A read-only header holds bill number, date, pay
 * month, department, reason and management number. A grid lists per-employee adjustment rows with
 * pay month, adjusted item, previous and new amount and a remark. initHeadColumns cuts TBDate_ on
 * the current record to its date part before building fields. initBodyColumns builds the grid and,
 * for phone clients only, its line layout, and initToolBar adds nothing.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserES extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // 单据日期只显示日期部分
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "调整单号", "TBNo_").setReadonly(true);
        new StringField(form, "调整日期", "TBDate_").setReadonly(true);
        new StringField(form, "薪资年月", "Month_").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // Phones show the sequence bold with a trailing dot, other clients as plain text. It_ is
        // read as an int, so no escaping is needed.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((ds, output) -> {
            if (form.getClient().isPhone())
                output.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                output.print(Utils.intToStr(ds.getInt("It_")));
        });
        new StringField(grid, "员工工号", "PersonCode_", 4);
        StringField personName = new StringField(grid, "员工姓名", "PersonName_", 4);
        personName.setShortName("");
        // On phones the cell prints name and employee code together, for example a bold 'A(E001)',
        // so PersonCode_ needs no phone line. Both values are escaped before printing.
        personName.createText((ds, output) -> {
            if (form.getClient().isPhone()) {
                output.print("<strong>%s(%s)</strong>", escapeHtml(ds.getString("PersonName_")),
                        escapeHtml(ds.getString("PersonCode_")));
            } else {
                output.print(escapeHtml(ds.getString("PersonName_")));
            }
        });
        // The department code field is not kept in a variable, so it is never placed in a phone
        // line.
        new StringField(grid, "部门代码", "DeptCode_", 4);
        StringField deptName = new StringField(grid, "部门名称", "DeptName", 4);
        StringField workMonth = new StringField(grid, "薪资年月", "WorkMonth_", 4);
        StringField Column_ = new StringField(grid, "调整项目", "Column_", 4);
        StringField ColumnName_ = new StringField(grid, "项目名称", "ColumnName_", 4);
        DoubleField PriorAmount_ = new DoubleField(grid, "上期金额", "PriorAmount_", 4);
        DoubleField Amount_ = new DoubleField(grid, "金额", "Amount_", 4);
        StringField Remark_ = new StringField(grid, "备注", "Remark_", 6);
        // The phone layout starts with sequence and name and ends with Remark_ alone. Neither of
        // these two lines uses setTable, unlike the three table lines between them.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, personName);
            grid.addLine().addItem(deptName, workMonth).setTable(true);
            grid.addLine().addItem(Column_, ColumnName_).setTable(true);
            grid.addLine().addItem(PriorAmount_, Amount_).setTable(true);
            grid.addLine().addItem(Remark_);
        }
    }

    /**
     * Left empty, so no totals section is added for this bill.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
    }

    /**
     * '&' goes first so entities from the later steps stay intact. Null is returned as null.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
