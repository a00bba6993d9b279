/*
 * Builds the read-only approval view of a leave request. The head holds the bill number, dates and
 * times, cause, substitute, attendance type and total hours, and the body grid has one row per
 * employee. It overrides the same three hooks of AbstractApprovalsParserBills as the other parsers
 * here, but its toolbar hook adds nothing.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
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

/**
 * 请假
 *
 */
@Component
public class ApprovalsParserLA extends AbstractApprovalsParserBills {

	@Override
	public void initHeadColumns(UIFormHorizontal form) {
		// Replaces TBDate_, BeginDate_ and EndDate_ in the current record with their getFastDate
		// date part before the read-only string fields are created, so each shows that converted
		// value.
		form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
		form.current().setValue("BeginDate_", form.current().getFastDate("BeginDate_").getDate());
		form.current().setValue("EndDate_", form.current().getFastDate("EndDate_").getDate());
		new StringField(form, "请假单号", "TBNo_").setReadonly(true);
		new StringField(form, "异动日期", "TBDate_").setReadonly(true);
		new StringField(form, "开始日期", "BeginDate_").setReadonly(true);
		new StringField(form, "开始时间", "BeginTime_").setReadonly(true);
		new StringField(form, "结束日期", "EndDate_").setReadonly(true);
		new StringField(form, "结束时间", "EndTime_").setReadonly(true);
		new StringField(form, "备注信息", "Cause_").setReadonly(true);
		new StringField(form, "请假代理", "Substitute_").setReadonly(true);
		new StringField(form, "考勤类别", "Type_").setReadonly(true);
		new DoubleField(form, "合计时数", "HourNum_").setReadonly(true);
	}

	@Override
	public void initBodyColumns(DataGrid dataGrid, IForm form) {
		AbstractField it_ = new StringField(dataGrid, "序", "It_", 2).setAlign("center").setShortName("");
		it_.createText((ds, html) -> {
			// On phones the row number prints bold with a trailing dot, so 2 becomes "2."; other
			// clients get plain digits.
			if (form.getClient().isPhone()) {
				html.print("<strong>%s.</strong>", ds.getInt("It_"));
			} else {
				html.print(Utils.intToStr(ds.getInt("It_")));
			}
		});
		new StringField(dataGrid, "员工工号", "PersonCode_", 4);
		StringField Name_ = new StringField(dataGrid, "员工姓名", "Name_", 3);
		Name_.setShortName("");
		// On phones the name cell also shows the employee code, for example "Li(E01)", with both
		// values HTML-escaped; other clients see only the name.
		Name_.createText((ds, html) -> {
			if (form.getClient().isPhone()) {
				html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(ds.getString("Name_")), HtmlWriter.escape(ds.getString("PersonCode_")));
			} else {
				html.print(HtmlWriter.escape(ds.getString("Name_")));
			}
		});
		new StringField(dataGrid, "部门代码", "DeptCode_", 4);
		StringField DeptName = new StringField(dataGrid, "部门名称", "DeptName", 4);
		StringField Duty_ = new StringField(dataGrid, "职务", "Duty_", 3);
		DateField BeginDate_ = new DateField(dataGrid, "开始日期", "BeginDate_", 6);
		StringField BeginTime_ = new StringField(dataGrid, "开始时间", "BeginTime_", 4);
		DateField EndDate_ = new DateField(dataGrid, "终止日期", "EndDate_", 6);
		StringField EndTime_ = new StringField(dataGrid, "终止时间", "EndTime_", 4);
		DoubleField Num_ = new DoubleField(dataGrid, "时数", "Num_", 4);
		DoubleField Days = new DoubleField(dataGrid, "天数", "Days", 4);
		// Phone-only layout: the row number with the name first, then table lines pairing
		// department with duty, start date with time, end date with time, and hours with days.
		// PersonCode_ and DeptCode_ are placed in no line.
		if (form.getClient().isPhone()) {
			dataGrid.addLine().addItem(it_, Name_);
			dataGrid.addLine().addItem(DeptName, Duty_).setTable(true);
			dataGrid.addLine().addItem(BeginDate_, BeginTime_).setTable(true);
			dataGrid.addLine().addItem(EndDate_, EndTime_).setTable(true);
			dataGrid.addLine().addItem(Num_, Days).setTable(true);
		}
	}

	@Override
	public void initToolBar(UIToolbar toolbar, DataSet bodyData) {

	}

}
