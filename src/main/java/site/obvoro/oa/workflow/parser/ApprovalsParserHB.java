/*
 * Displays a personnel-change bill: a read-only header with coded type fields, and body lines
 * comparing each employee's original department, post, grade and direct-staff flag with the new
 * ones. Both header dates are normalised in the current record before their fields are built.
 * Option and radio fields turn stored codes into captions. On phones each old value is paired with
 * its new counterpart on one table line, under a heading line that shows sequence, name and code.
 * No toolbar content is produced.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserHB extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // TBDate_ and EnableDate_ are each replaced by getFastDate(...).getDate() so their
        // read-only StringFields show the converted values.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        form.current().setValue("EnableDate_", form.current().getFastDate("EnableDate_").getDate());
        new StringField(form, "异动单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        // The stored Type_ code is shown through this option map, e.g. "1" shows the second
        // caption. A code not put here has no caption of its own.
        OptionField type = new OptionField(form, "异动类别", "Type_");
        type.put("0", "内部调动");
        type.put("1", "离职");
        type.put("2", "复职");
        type.setReadonly(true);
        // LeaveType_ uses codes "0" to "3", with "0" meaning the employee is not leaving.
        OptionField leaveType = new OptionField(form, "离职方式", "LeaveType_");
        leaveType.put("0", "非离职");
        leaveType.put("1", "异常离职");
        leaveType.put("2", "正常离职");
        leaveType.put("3", "转友厂");
        leaveType.setReadonly(true);
        new StringField(form, "友厂代码", "FriendCorp_").setReadonly(true);
        new StringField(form, "生效日期", "EnableDate_").setReadonly(true);
        new StringField(form, "制单人员", "AppUser_").setReadonly(true);
        new StringField(form, "制单时间", "AppDate_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", row.getInt("It_"));
            } else {
                html.print(Utils.intToStr(row.getInt("It_")));
            }
        });

        // PersonCode_ is a column on desktop only. On phones the code appears inside the name cell
        // instead.
        new StringField(grid, "员工工号", "PersonCode_", 5);
        StringField personName = new StringField(grid, "员工姓名", "PersonName_", 5);
        personName.setShortName("");
        // The phone text joins name and code as "Name(Code)", e.g. PersonName_ "Li" and
        // PersonCode_ "E07" give "<strong>Li(E07)</strong>". Desktop shows only the escaped name.
        personName.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(row.getString("PersonName_")), HtmlWriter.escape(row.getString("PersonCode_")));
            } else {
                html.print(HtmlWriter.escape(row.getString("PersonName_")));
            }
        });

        StringField curDept = new StringField(grid, "原部门代码", "CurDept_", 4);
        StringField curDeptName = new StringField(grid, "原部门名称", "CDeptName", 4);

        StringField curSituation = new StringField(grid, "原职务", "CurSituation_", 4);
        StringField workName = new StringField(grid, "原工种", "WorkName_", 4);
        StringField techName = new StringField(grid, "原职称", "TechName_", 4);
        StringField salaryClass = new StringField(grid, "原薪资等级", "SalaryClass_", 4);
        StringField dutyGrade = new StringField(grid, "原职等", "DutyGrade_", 4);
        StringField dutyClass = new StringField(grid, "原职级", "DutyClass_", 4);
        RadioField curDirect = new RadioField(grid, "直接人员否", "CurDirect_", 4);
        curDirect.setAlign("center");
        // The direct-staff flag uses the captions "no" and "yes" in that order. The new flag
        // repeats this setup so the old and new columns match.
        curDirect.add("no", "yes");

        OptionField pType = new OptionField(grid, "人员类别", "PType_", 4);
        pType.setAlign("center");
        // PType_ is read as an int: -1 and 0 each have their own caption, and any other value,
        // such as 1 or 5, falls to the default caption.
        pType.createText((row, html) -> {
            int type = row.getInt("PType_");
            switch (type) {
                case -1:
                    html.print("临时员工");
                    break;
                case 0:
                    html.print("试用员工");
                    break;
                default:
                    html.print("正式员工");
                    break;
            }
        });

        StringField newDept = new StringField(grid, "新部门代码", "NewDept_", 4);
        StringField newDeptName = new StringField(grid, "新部门名称", "NDeptName", 4);

        StringField newSituation = new StringField(grid, "新职务", "NewSituation_", 4);
        StringField newWorkName = new StringField(grid, "新工种", "NewWorkName_", 4);
        StringField newTechName = new StringField(grid, "新职称", "NewTechName_", 4);
        StringField newSalaryClass = new StringField(grid, "新薪资等级", "NewSalaryClass_", 4);
        StringField newDutyGrade = new StringField(grid, "新职等", "NewDutyGrade_", 4);
        StringField newDutyClass = new StringField(grid, "新职级", "NewDutyClass_", 4);
        RadioField newDirect = new RadioField(grid, "直接人员否", "NewDirect_", 4);
        newDirect.setAlign("center");
        newDirect.add("no", "yes");

        StringField remark = new StringField(grid, "备注信息", "Remark_", 6);

        // Each table line after the heading puts an original attribute on the left and its new
        // value on the right.
        if (form.getClient().isPhone()) {
            // The heading line has no setTable(true) and carries the sequence marker and the
            // combined name and code text.
            grid.addLine().addItem(it, personName);

            grid.addLine().addItem(pType, remark).setTable(true);

            grid.addLine().addItem(curDept, newDept).setTable(true);
            grid.addLine().addItem(curDeptName, newDeptName).setTable(true);
            grid.addLine().addItem(curSituation, newSituation).setTable(true);
            grid.addLine().addItem(workName, newWorkName).setTable(true);
            grid.addLine().addItem(techName, newTechName).setTable(true);
            grid.addLine().addItem(salaryClass, newSalaryClass).setTable(true);
            grid.addLine().addItem(dutyGrade, newDutyGrade).setTable(true);
            grid.addLine().addItem(dutyClass, newDutyClass).setTable(true);
            grid.addLine().addItem(curDirect, newDirect).setTable(true);
        }
    }

    /**
     * Left empty: this bill shows no totals in its toolbar.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }
}
