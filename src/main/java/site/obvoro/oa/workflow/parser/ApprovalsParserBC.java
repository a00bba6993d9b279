/*
 * Builds the approval view of a shipment change bill. The read-only head form shows customer,
 * salesperson, currency, exchange rate and management number. The line grid carries order
 * references, requested and shipped quantities, QC sent and passed counts, discount and tax
 * columns. The head date is trimmed before the head fields are bound, and phone clients get custom
 * cell text and grouped lines. The toolbar shows a single quantity total.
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

@Component
public class ApprovalsParserBC extends AbstractApprovalsParserBills {

    public void initHeadColumns(UIFormHorizontal form) {
        // Replaces TBDate_ with its date part before building the head fields, so the read-only
        // date shows no time.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());

        new StringField(form, "订单单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);

        new StringField(form, "客户名称", "CusName").setReadonly(true);
        new StringField(form, "业务人员", "SellsName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "币别", "Currency_").setReadonly(true);
        new DoubleField(form, "汇率", "ExRate_").setReadonly(true);

        new StringField(form, "原始客户", "GPCusCode_").setReadonly(true);
        new StringField(form, "原始订单", "GPPo_").setReadonly(true);

        new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
    }

    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // Phones show It_ as a bold "n." label, e.g. 12 becomes "12.", while other clients show
        // the plain number.
        it.createText((ds, html) -> {
            if (form.getClient().isPhone())
                html.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                html.print(Utils.intToStr(ds.getInt("It_")));
        });
        StringField ordNo = new StringField(grid, "订单单号", "OrdNo_", 4);
        StringField ordIt = new StringField(grid, "订单单序", "OrdIt_", 4);

        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On phones the part cell combines escaped description, spec and code, because Desc_ and
        // Spec_ are not placed on any phone line; elsewhere it shows only the escaped code.
        partCode.createText((ds, html) -> {
            if (form.getClient().isPhone()) {
                // With no spec the spec slot and its space are dropped, so description Cap with
                // code C9 prints "Cap(C9)".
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
        DoubleField requirNum = new DoubleField(grid, "申请数量", "RequirNum_", 4);
        DoubleField num = new DoubleField(grid, "出货数量", "Num_", 4);
        DoubleField spareNum = new DoubleField(grid, "内含备品", "SpareNum_", 4);
        DoubleField qcSendNum = new DoubleField(grid, "送检数量", "QCSendNum_", 4);
        DoubleField qcPassNum = new DoubleField(grid, "合格数量", "QCPassNum_", 4);
        DoubleField discount = new DoubleField(grid, "折数", "Discount_", 4);
        DoubleField oriUP = new DoubleField(grid, "原币单价", "OriUP_", 4);
        DoubleField oriAmount = new DoubleField(grid, "金额", "OriAmount_", 4);
        DoubleField taxUP = new DoubleField(grid, "含税单价", "TaxUP_", 4);
        DoubleField tax = new DoubleField(grid, "税金", "Tax_", 4);
        DoubleField taxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);

        // Phone-only layout that pairs related columns: order number with order line, requested
        // with shipped quantity, QC sent with QC passed, and tax amount with discount. Off phones
        // no lines are added.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(ordNo, ordIt).setTable(true);
            grid.addLine().addItem(whCode, whName).setTable(true);
            grid.addLine().addItem(requirNum, num).setTable(true);
            grid.addLine().addItem(qcSendNum, qcPassNum).setTable(true);
            grid.addLine().addItem(spareNum, unit).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            grid.addLine().addItem(taxUP, tax).setTable(true);
            grid.addLine().addItem(taxAmount, discount).setTable(true);
        }
    }

    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        SumRecord sr = new SumRecord(dataSet);
        // Only Num_ is summed, so the shipped quantity total is the sole figure here even though
        // OriAmount_ is a grid column. Lines of 5 and 7 give 12.
        sr.addField("Num_").run();

        // The single total sits in its own captioned sheet line on the toolbar.
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("数量合计").setValue(sr.getDouble("Num_"));
    }
}
