/*
 * Builds the approval view of a delivery change bill. The read-only head form shows customer,
 * department, salesperson and invoice customer; the line grid holds part, warehouse, quantity and
 * tax columns; the totals strip sums quantity and amount. initHeadColumns first trims the head
 * date and then binds the fields. initBodyColumns renders the sequence and part cells differently
 * for phones and groups fields into lines only there. initToolBar totals two columns of the data
 * set it is passed.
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

// 发货单异动审批单解析
@Component
public class ApprovalsParserAK extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // TBDate_ is reduced to its date part in the current record before its field is created,
        // so the read-only text omits any time.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());

        new StringField(form, "订单单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);

        new StringField(form, "客户名称", "CusName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "业务人员", "SellsName").setReadonly(true);
        new StringField(form, "发票客户", "InvCusName").setReadonly(true);
        new StringField(form, "集团单号", "GPNo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // Sequence cell text depends on the client: phones show It_ 7 as bold "7.", and other
        // clients show plain "7".
        it.createText((ds, html) -> {
            if (form.getClient().isPhone())
                html.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                html.print(Utils.intToStr(ds.getInt("It_")));
        });
        AbstractField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On phones the part cell shows description, spec and code together, since no phone line
        // holds Desc_ or Spec_. All three values are HTML-escaped; other clients see only the
        // escaped code.
        partCode.createText((ds, html) -> {
            if (form.getClient().isPhone()) {
                // A blank spec switches to the pattern without the spec slot, so description Pin
                // with code A1 prints "Pin(A1)" and not "Pin (A1)".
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
        DoubleField num = new DoubleField(grid, "数量", "Num_", 4);
        DoubleField spareNum = new DoubleField(grid, "备品数量", "SpareNum_", 4);
        StringField unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField rate = new DoubleField(grid, "换算率", "Rate1_", 4);
        DoubleField oriUP = new DoubleField(grid, "单价", "OriUP_", 4);
        DoubleField oriAmount = new DoubleField(grid, "金额", "OriAmount_", 4);
        DoubleField taxUP = new DoubleField(grid, "含税单价", "TaxUP_", 4);
        DoubleField tax = new DoubleField(grid, "税金", "Tax_", 4);
        DoubleField taxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);
        // Only phone clients receive grouped lines. Here quantity sits with spare quantity and
        // unit with conversion rate, unlike the receipt layout.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(whCode, whName).setTable(true);
            grid.addLine().addItem(num, spareNum).setTable(true);
            grid.addLine().addItem(unit, rate).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            grid.addLine().addItem(taxUP, tax).setTable(true);
            grid.addLine().addItem(taxAmount).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // Num_ and OriAmount_ are summed over every line, e.g. rows of 2 and 4 pieces with amounts
        // 10 and 20 give 6 and 30.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("Num_", "OriAmount_").run();

        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("数量合计").setValue(sr.getDouble("Num_"));
        new StrongItem(new UIComponent(section2)).setName("金额合计").setValue(sr.getDouble("OriAmount_"));
    }
}
