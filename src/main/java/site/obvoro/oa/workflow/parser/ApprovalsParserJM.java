/*
 * Builds the read-only approval view of a bill whose body rows carry manufacturing-order numbers
 * and items, part codes, warehouse, ordered quantity and finished quantity. As a Spring component
 * it overrides three hooks of AbstractApprovalsParserBills. The head form gets fixed read-only
 * fields, and the body grid gets columns whose cells render differently on phones. The toolbar
 * gets one line holding the sum of Num_ over all body rows.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserJM extends AbstractApprovalsParserBills {

	@Override
	public void initHeadColumns(UIFormHorizontal form) {
		// Overwrites TBDate_ in the current head record with the date part from getFastDate, so
		// the read-only string field below shows that form instead of the raw stored value.
		form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
		new StringField(form, "异动单号", "TBNo_").setReadonly(true);
		new StringField(form, "异动日期", "TBDate_").setReadonly(true);
		new StringField(form, "部门名称", "DeptName").setReadonly(true);
		new StringField(form, "异动原因", "ReasonName").setReadonly(true);
		new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
		// Only the value "0" is given a label by this option field.
		new OptionField(form, "采购单别", "Type_").put("0", "结案").setReadonly(true);
	}

	@Override
	public void initBodyColumns(DataGrid dataGrid, IForm form) {
		AbstractField it_ = new StringField(dataGrid, "序", "It_", 2).setAlign("center").setShortName("");
		// On phones the row number prints bold with a trailing dot, so 3 becomes "3."; other
		// clients get plain digits.
		it_.createText((ds, html) -> {
			if (form.getClient().isPhone()) {
				html.print("<strong>%s.</strong>", ds.getInt("It_"));
			} else {
				html.print(Utils.intToStr(ds.getInt("It_")));
			}
		});
		StringField MakeNo_ = new StringField(dataGrid, "制令单号", "MakeNo_", 5);
		StringField MakeIt_ = new StringField(dataGrid, "制项", "MakeIt_", 4);
		StringField PartCode_ = new StringField(dataGrid, "料品编号", "PartCode_", 5);
		PartCode_.setShortName("");
		// On phones this cell also carries name and spec: Desc_ "Bolt", Spec_ "M8" and PartCode_
		// "P01" give "Bolt M8(P01)", while an empty Spec_ gives "Bolt(P01)". Each value is
		// HTML-escaped before printing.
		PartCode_.createText((ds, html) -> {
			if (form.getClient().isPhone()) {
				if (Utils.isEmpty(ds.getString("Spec_"))) {
					html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(ds.getString("Desc_")), HtmlWriter.escape(ds.getString("PartCode_")));
				} else {
					html.print("<strong>%s %s(%s)</strong>", HtmlWriter.escape(ds.getString("Desc_")), HtmlWriter.escape(ds.getString("Spec_")),
							HtmlWriter.escape(ds.getString("PartCode_")));
				}
			} else {
				html.print(HtmlWriter.escape(ds.getString("PartCode_")));
			}
		});
		StringField WHCode_ = new StringField(dataGrid, "库别", "WHCode_", 3);
		new StringField(dataGrid, "品名", "Desc_", 7);
		new StringField(dataGrid, "规格", "Spec_", 8);
		StringField Unit_ = new StringField(dataGrid, "单位", "Unit_", 3);
		DoubleField Num_ = new DoubleField(dataGrid, "制令数量", "Num_", 4);
		DoubleField FinshNum = new DoubleField(dataGrid, "完工数量", "FinshNum", 4);
		StringField Remark_ = new StringField(dataGrid, "备注", "Remark_", 7);
		// This layout is built only for phones, in lines of paired fields. Desc_ and Spec_ get no
		// line of their own because the part code cell already shows them.
		if (form.getClient().isPhone()) {
			dataGrid.addLine().addItem(it_, PartCode_);
			dataGrid.addLine().addItem(MakeNo_, MakeIt_).setTable(true);
			dataGrid.addLine().addItem(WHCode_, Unit_).setTable(true);
			dataGrid.addLine().addItem(Num_, FinshNum).setTable(true);
			dataGrid.addLine().addItem(Remark_);
		}
	}

	@Override
	public void initToolBar(UIToolbar toolbar, DataSet bodyData) {
		SumRecord sr = new SumRecord(bodyData);
		// run() must come after addField and before getDouble reads the total; for rows with Num_
		// 3 and 4.5 the total is 7.5.
		sr.addField("Num_").run();

		UISheetLine bar = new UISheetLine(toolbar);
		bar.setCaption("数据合计");

		// 数量合计
		new StrongItem(new UIComponent(bar)).setName("数量合计").setValue(sr.getDouble("Num_"));
	}
}
