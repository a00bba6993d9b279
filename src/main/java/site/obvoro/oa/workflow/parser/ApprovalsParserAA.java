/*
 * Builds the approval view of a purchase-receipt change bill from three parts: a read-only head
 * form, a line grid and a totals strip. initHeadColumns trims the head record's TBDate_ to a plain
 * date and then binds labelled read-only fields to head columns such as supplier, department,
 * currency and group references. initBodyColumns creates one field per line column, writes custom
 * text for the sequence and part cells, and arranges the fields into grouped lines only for phone
 * clients. initToolBar sums quantity and amount over the data set it is given. The methods keep no
 * state of their own.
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
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.common.ui.parts.UIToolbar;

// 进货单异动审批单解析
@Component
public class ApprovalsParserAA extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Overwrites TBDate_ in the current record with its date part before the field showing it
        // is built, so the read-only text shows no time portion.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());

        new StringField(form, "订单单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);

        new StringField(form, "供应商名称", "SupName").setReadonly(true);
        new StringField(form, "进货部门", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "币别", "Currency_").setReadonly(true);
        new DoubleField(form, "汇率", "ExRate_").setReadonly(true);
        new StringField(form, "集团单号", "GPNo_").setReadonly(true);
        new StringField(form, "原始客户", "GPCusCode_").setReadonly(true);
        new StringField(form, "原始订单", "GPPo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // Phones get the sequence number as a bold label with a trailing dot, e.g. It_ 3 prints
        // "<strong>3.</strong>"; other clients get the bare number "3".
        it.createText((ds, html) -> {
            if (form.getClient().isPhone())
                html.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                html.print(Utils.intToStr(ds.getInt("It_")));
        });
        StringField purNo = new StringField(grid, "采购单号", "PurNo_", 4);
        StringField purIt = new StringField(grid, "采购单序", "PurIt_", 4);

        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On phones this one cell carries description, spec and code, because Desc_ and Spec_ are
        // never placed on a phone line. Each value passes through HtmlWriter.escape before it is
        // printed.
        partCode.createText((ds, html) -> {
            if (form.getClient().isPhone()) {
                // An empty Spec_ uses the shorter pattern, so description Bolt with code P01
                // prints "Bolt(P01)" and not "Bolt (P01)" with a stray space.
                if (Utils.isEmpty(ds.getString("Spec_")))
                    html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(ds.getString("Desc_")), HtmlWriter.escape(ds.getString("PartCode_")));
                else
                    html.print("<strong>%s %s(%s)</strong>", HtmlWriter.escape(ds.getString("Desc_")), HtmlWriter.escape(ds.getString("Spec_")),
                            HtmlWriter.escape(ds.getString("PartCode_")));
            } else {
                html.print(HtmlWriter.escape(ds.getString("PartCode_")));
            }
        });

        StringField whCode = new StringField(grid, "库别", "WHCode_", 3);
        StringField whName = new StringField(grid, "库名", "WHName", 5);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);

        StringField unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField rate = new DoubleField(grid, "换算率", "Rate1_", 4);
        DoubleField num = new DoubleField(grid, "数量", "Num_", 4);
        DoubleField spareNum = new DoubleField(grid, "备品数量", "SpareNum_", 4);
        DoubleField oriUP = new DoubleField(grid, "原币单价", "OriUP_", 4);
        DoubleField oriAmount = new DoubleField(grid, "金额", "OriAmount_", 4);
        DoubleField taxUP = new DoubleField(grid, "含税单价", "TaxUP_", 4);
        DoubleField tax = new DoubleField(grid, "税金", "Tax_", 4);
        DoubleField taxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);

        // Grid lines are added only for phone clients, and each addLine groups the named fields
        // into one row. Only the opening sequence-and-part row is left without setTable(true).
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(whCode, whName).setTable(true);
            grid.addLine().addItem(purNo, purIt).setTable(true);
            grid.addLine().addItem(num, unit).setTable(true);
            grid.addLine().addItem(spareNum, rate).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            grid.addLine().addItem(taxUP, tax).setTable(true);
            grid.addLine().addItem(taxAmount).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // Sums Num_ and OriAmount_ over the rows of the data set. For example, two lines with Num_
        // 3 and 5 and OriAmount_ 30 and 50 give totals of 8 and 80.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("Num_", "OriAmount_").run();

        // Both totals go into a single captioned sheet line on the toolbar, each shown as a bold
        // name and value item.
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("数量合计").setValue(sr.getDouble("Num_"));
        new StrongItem(new UIComponent(section2)).setName("金额合计").setValue(sr.getDouble("OriAmount_"));
    }
}
