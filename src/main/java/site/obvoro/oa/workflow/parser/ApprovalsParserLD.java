/*
 * Builds the read-only approval view of a shift-change bill. The head form shows the bill number,
 * dates, the user who made it, the shift name and a remark. Each body row lists an employee,
 * department, duty, start and end dates and a shift code and name. As with the other parsers here,
 * the toolbar hook adds nothing.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserLD extends AbstractApprovalsParserBills {

	@Override
	public void initHeadColumns(UIFormHorizontal form) {
		// Rewrites the three date values of the current record to their getFastDate date part so
		// the read-only string fields created next show those values.
		form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
		form.current().setValue("BeginDate_", form.current().getFastDate("BeginDate_").getDate());
		form.current().setValue("EndDate_", form.current().getFastDate("EndDate_").getDate());
		new StringField(form, "调班单号", "TBNo_").setReadonly(true);
		new StringField(form, "异动日期", "TBDate_").setReadonly(true);
		new StringField(form, "开始时间", "BeginDate_").setReadonly(true);
		new StringField(form, "终止时间", "EndDate_").setReadonly(true);
		new StringField(form, "制单人员", "AppUser_").setReadonly(true);
		new StringField(form, "考勤班次", "TypeName").setReadonly(true);
		new StringField(form, "备注信息", "Cause_").setReadonly(true);
	}

	@Override
	public void initBodyColumns(DataGrid dataGrid, IForm form) {
		AbstractField it_ = new StringField(dataGrid, "序", "It_", 2).setAlign("center").setShortName("");
		it_.createText((ds, html) -> {
			// On phones the row number prints bold with a trailing dot, so 4 becomes "4."; other
			// clients get plain digits.
			if (form.getClient().isPhone()) {
				html.print("<strong>%s.</strong>", ds.getInt("It_"));
			} else {
				html.print(Utils.intToStr(ds.getInt("It_")));
			}
		});
		new StringField(dataGrid, "员工工号", "PersonCode_", 4);
		StringField Name_ = new StringField(dataGrid, "员工姓名", "Name_", 4);
		Name_.setShortName("");
		Name_.createText((ds, html) -> {
			// On phones the cell reads name then code in brackets, for example "Li(E01)", both
			// HTML-escaped; otherwise only the name is shown.
			if (form.getClient().isPhone()) {
				html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(ds.getString("Name_")), HtmlWriter.escape(ds.getString("PersonCode_")));
			} else {
				html.print(HtmlWriter.escape(ds.getString("Name_")));
			}
		});
		new StringField(dataGrid, "部门代码", "DeptCode_", 4);
		StringField DeptName = new StringField(dataGrid, "部门名称", "DeptName", 4);
		StringField Duty_ = new StringField(dataGrid, "职务", "Duty_", 3);
		DateField BeginDate = new DateField(dataGrid, "开始日期", "BeginDate_", 6);
		DateField EndDate = new DateField(dataGrid, "终止日期", "EndDate_", 6);
		StringField WorkNo_ = new StringField(dataGrid, "班次代码", "WorkNo_", 4);
		StringField WorkName = new StringField(dataGrid, "班次名称", "WorkName", 4);

		// Phone-only layout of four lines: number with name, department with duty, start with end
		// date, and shift code with shift name. PersonCode_ and DeptCode_ go on no line.
		if (form.getClient().isPhone()) {
			dataGrid.addLine().addItem(it_, Name_);
			dataGrid.addLine().addItem(DeptName, Duty_).setTable(true);
			dataGrid.addLine().addItem(BeginDate, EndDate).setTable(true);
			dataGrid.addLine().addItem(WorkNo_, WorkName).setTable(true);
		}
	}

	@Override
	public void initToolBar(UIToolbar toolbar, DataSet bodyData) {

	}

}
