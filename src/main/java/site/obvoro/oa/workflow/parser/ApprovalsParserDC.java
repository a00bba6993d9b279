/*
 * Shows a purchase approval bill as a read-only header and a detail grid. The header holds bill
 * number, date, supplier, department, reason and group, original-customer and original-order
 * references. The grid lists items with warehouse, quantities, unit prices, amounts, tax, delivery
 * dates and QC counts. initHeadColumns cuts TBDate_ on the current record to its date part before
 * building fields, and initBodyColumns builds grid fields and lays them into lines only on phone
 * clients. initToolBar adds a totals section computed from the DataSet it is handed, not from the
 * grid.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.other.SumRecord;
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
public class ApprovalsParserDC extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // 单据日期只显示日期部分
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        // Like the date label, this field is a plain StringField; TBDate_ was already reduced to
        // its date part on the record above.
        new StringField(form, "采购单号", "TBNo_").setReadonly(true);
        new StringField(form, "采购日期", "TBDate_").setReadonly(true);
        new StringField(form, "供应商名称", "SupName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "集团编号", "GPNo_").setReadonly(true);
        new StringField(form, "原始客户", "GPCusCode_").setReadonly(true);
        new StringField(form, "原始订单", "GPPo_").setReadonly(true);
        new StringField(form, "管理编号", "MangerNo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // Sequence cell: a phone shows It_ = 7 as a bold '7.', other clients as a plain '7'. The
        // int needs no escaping.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((ds, output) -> {
            if (form.getClient().isPhone())
                output.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                output.print(Utils.intToStr(ds.getInt("It_")));
        });
        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On phones the part code is printed with description and spec in one bold cell, for
        // example 'Bolt M6(P01)', or 'Bolt(P01)' when Spec_ is empty. Desc_ and Spec_ are
        // therefore left out of the phone lines. Each text value is escaped because print emits
        // raw HTML.
        partCode.createText((ds, output) -> {
            if (form.getClient().isPhone()) {
                if (Utils.isEmpty(ds.getString("Spec_")))
                    output.print("<strong>%s(%s)</strong>", escapeHtml(ds.getString("Desc_")),
                            escapeHtml(ds.getString("PartCode_")));
                else
                    output.print("<strong>%s %s(%s)</strong>", escapeHtml(ds.getString("Desc_")),
                            escapeHtml(ds.getString("Spec_")), escapeHtml(ds.getString("PartCode_")));
            } else
                output.print(escapeHtml(ds.getString("PartCode_")));
        });
        StringField whCode = new StringField(grid, "库别", "WHCode_", 3);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        StringField Unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField Rate1_ = new DoubleField(grid, "换算率", "Rate1_", 4);
        DoubleField Num_ = new DoubleField(grid, "采购数量", "Num_", 4);
        DoubleField SpareNum_ = new DoubleField(grid, "备品数量", "SpareNum_", 4);
        // The dataset key is PayNum, without the trailing underscore the variable name has;
        // TaxAmount_ below is likewise bound to TaxAmount. Renaming either key changes which
        // column is read.
        DoubleField PayNum_ = new DoubleField(grid, "付款数量", "PayNum", 4);
        DoubleField OriUP_ = new DoubleField(grid, "原币单价", "OriUP_", 4);
        DoubleField OriAmount_ = new DoubleField(grid, "金额", "OriAmount_", 4);
        DoubleField TaxUP_ = new DoubleField(grid, "含税单价", "TaxUP_", 4);
        DoubleField Tax_ = new DoubleField(grid, "税金", "Tax_", 4);
        DoubleField TaxAmount_ = new DoubleField(grid, "含税金额", "TaxAmount", 4);
        DateField AcceptDate_ = new DateField(grid, "合同交期", "AcceptDate_", 6);
        DateField ReceiveDate_ = new DateField(grid, "预计交期", "ReceiveDate_", 6);
        DoubleField QCPassNum_ = new DoubleField(grid, "合格数量", "QCPassNum_", 4);
        DoubleField ReturnNum_ = new DoubleField(grid, "退回数量", "ReturnNum_", 4);
        // Only phone clients get lines: the sequence and part-code pair first without table mode,
        // then seven two-field table lines, and Rate1_ alone at the end.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(whCode, Unit).setTable(true);
            grid.addLine().addItem(Num_, SpareNum_).setTable(true);
            grid.addLine().addItem(OriUP_, OriAmount_).setTable(true);
            grid.addLine().addItem(TaxUP_, Tax_).setTable(true);
            grid.addLine().addItem(PayNum_, TaxAmount_).setTable(true);
            grid.addLine().addItem(AcceptDate_, ReceiveDate_).setTable(true);
            grid.addLine().addItem(QCPassNum_, ReturnNum_).setTable(true);
            grid.addLine().addItem(Rate1_).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // Fields must be registered with addField before run(). getDouble below then reads the
        // result kept for OriAmount_, the only field registered here.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("OriAmount_").run();
        // A single section under the toolbar holds the total; further StrongItem entries would go
        // into this same section.
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("原币合计").setValue(sr.getDouble("OriAmount_"));
    }

    /**
     * '&' is replaced first so the entities made by the later replacements are not escaped a
     * second time. For example a<b & c becomes a&lt;b &amp; c. Null is returned unchanged.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
