/*
 * Lays out a second requisition-style approval view, with the same header fields and the same
 * totals section as its sibling parser. The body swaps the stock, price-type and currency-labelled
 * columns for a warehouse-name column and plain price/amount captions. On phones the fields are
 * regrouped into six stacked lines. Header fields are bound read-only to the form's current
 * record, grid columns are declared on the DataGrid, and initToolBar totals Num_ and OriAmount
 * across the body DataSet.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserFB extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // TBDate_ is replaced in the current record by getFastDate(...).getDate() before its
        // StringField is built, so the header shows the converted value.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "请购单号", "TBNo_").setReadonly(true);
        new StringField(form, "请购日期", "TBDate_").setReadonly(true);
        new StringField(form, "供应商名称", "SupName").setReadonly(true);
        new StringField(form, "请购部门", "DeptName").setReadonly(true);
        new StringField(form, "请购原因", "ReasonName").setReadonly(true);
        new StringField(form, "申购批次", "MrpNo_").setReadonly(true);
        new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
        new StringField(form, "采购单别", "PurTB_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // This is evaluated per rendered row. Phones get a bold "n." marker and desktops get only
        // the number.
        it.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", row.getInt("It_"));
            } else {
                html.print(Utils.intToStr(row.getInt("It_")));
            }
        });
        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On a phone the part cell bundles name, optional spec and code, e.g. "Bolt M6(P01)", or
        // "Bolt(P01)" when Spec_ is empty. All three values are HTML-escaped before printing.
        partCode.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                if (Utils.isEmpty(row.getString("Spec_"))) {
                    html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(row.getString("Desc_")), HtmlWriter.escape(row.getString("PartCode_")));
                } else {
                    html.print("<strong>%s %s(%s)</strong>", HtmlWriter.escape(row.getString("Desc_")), HtmlWriter.escape(row.getString("Spec_")), HtmlWriter.escape(row.getString("PartCode_")));
                }
            } else {
                html.print(HtmlWriter.escape(row.getString("PartCode_")));
            }
        });
        StringField whCode = new StringField(grid, "库别", "WHCode_", 3);
        // WHName sits beside WHCode_ so a phone line can show code and name together.
        StringField whName = new StringField(grid, "库别名称", "WHName", 6);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        DoubleField num = new DoubleField(grid, "请购数量", "Num_", 4);
        StringField unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField rate = new DoubleField(grid, "换算率", "Rate1_", 3);
        StringField makeNo = new StringField(grid, "制令单号", "MakeNo_", 4);
        StringField makeIt = new StringField(grid, "制项", "MakeIt_", 4);
        // The delivery date gets width 6 here, so it can share a phone line with the rate.
        DateField receiveDate = new DateField(grid, "采购交期", "ReceiveDate_", 6);
        DoubleField oriUP = new DoubleField(grid, "单价", "OriUP_", 4);
        DoubleField oriAmount = new DoubleField(grid, "金额", "OriAmount", 4);
        // Phone lines exist only for phone clients. Desc_ and Spec_ get no line because the part
        // cell already prints them.
        if (form.getClient().isPhone()) {
            // The heading line omits setTable(true), unlike the table-style lines that follow it.
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(whCode, whName).setTable(true);
            grid.addLine().addItem(num, unit).setTable(true);
            grid.addLine().addItem(makeNo, makeIt).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            grid.addLine().addItem(receiveDate, rate).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // run() follows addField so both sums exist before getDouble reads them.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("Num_", "OriAmount").run();
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        // The quantity and amount totals share the one section, each in its own StrongItem child.
        new StrongItem(new UIComponent(section2)).setName("数量合计").setValue(sr.getDouble("Num_"));
        new StrongItem(new UIComponent(section2)).setName("原币合计").setValue(sr.getDouble("OriAmount"));
    }
}
