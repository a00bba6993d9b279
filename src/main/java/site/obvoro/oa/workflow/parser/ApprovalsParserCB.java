/*
 * Builds the approval view of a supplier difference bill. The head form shows supplier, payee,
 * department, reason, cashing and invoice dates, currency and exchange rate, all read-only. The
 * line grid holds remark, quantity, untaxed and taxed amounts, the supplier-issued tax rate and
 * tax, and a settlement number. The toolbar totals the untaxed amount. Unlike the other bills, no
 * cell gets custom text.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.other.SumRecord;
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

@Component
public class ApprovalsParserCB extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Only TBDate_ is cut to its date part. CashDate_ and AccDate_ are shown exactly as
        // stored.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());

        new StringField(form, "差异单号", "TBNo_").setReadonly(true);
        new StringField(form, "单号日期", "TBDate_").setReadonly(true);
        new StringField(form, "供应商名称", "SupName").setReadonly(true);
        new StringField(form, "支付对象", "ObjectName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "兑票日期", "CashDate_").setReadonly(true);
        new StringField(form, "开票日期", "AccDate_").setReadonly(true);
        new StringField(form, "币别", "Currency_").setReadonly(true);
        new DoubleField(form, "汇率", "ExRate_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // It_ has no custom renderer here, so the sequence number prints the same way on every
        // client.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        StringField remark = new StringField(grid, "摘要描述", "Remark_", 10);
        DoubleField num = new DoubleField(grid, "数量", "Num_", 3);
        DoubleField oriUP = new DoubleField(grid, "未税单价", "OriUP_", 7);
        DoubleField oriAmount = new DoubleField(grid, "未税金额", "OriAmount_", 8);
        DoubleField taxUP = new DoubleField(grid, "含税单价", "TaxUP_", 3);
        DoubleField tax = new DoubleField(grid, "税金", "Tax_", 4);
        DoubleField taxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);
        DoubleField supTaxRate = new DoubleField(grid, "代开税率", "SupTaxRate_", 4);
        DoubleField supTax = new DoubleField(grid, "代开税金", "SupTax_", 4);

        StringField cpNo = new StringField(grid, "结帐单号", "CPNo_", 4);

        // Lines are built only for phones. The sequence sits alone on the first line and, unlike
        // the other bills, that line is also marked with setTable(true).
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it).setTable(true);
            grid.addLine().addItem(remark, num).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            grid.addLine().addItem(taxUP, tax).setTable(true);
            grid.addLine().addItem(supTaxRate, supTax).setTable(true);
            grid.addLine().addItem(taxAmount, cpNo).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // Sums OriAmount_ over all lines and shows it as the original-currency total. For example,
        // amounts 100 and 250 give 350.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("OriAmount_").run();

        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("原币合计").setValue(sr.getDouble("OriAmount_"));
    }

}
