/*
 * Shows one bill for approval as three pieces: a read-only header form, a grid of bill lines and a
 * toolbar section of totals. initHeadColumns cuts TBDate_ in the current record down to its date
 * before it binds the header fields. initBodyColumns creates the grid columns and, only for phone
 * clients, groups them into paired card rows. initToolBar sums quantity and the two amounts over
 * the whole dataset. Record text printed into the two custom cells goes through escapeHtml,
 * because those cells write raw HTML.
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
public class ApprovalsParserOD extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Writes the date-only value back into the current record, so the read-only string field
        // below shows TBDate_ without a time part; other code reading this record sees the changed
        // value too.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "订单单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "客户名称", "CusName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "业务人员", "SellsName").setReadonly(true);
        new StringField(form, "客户单号", "SellOrdNo_").setReadonly(true);
        new StringField(form, "集团单号", "GPNo_").setReadonly(true);
        new StringField(form, "原始客户", "GPCusCode_").setReadonly(true);
        new StringField(form, "原始订单", "GPPo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2)
                .setAlign("center").setShortName("");
        // For It_ = 3, a phone cell prints "<strong>3.</strong>" as the card heading and other
        // clients print plain "3".
        it.createText((record, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", record.getInt("It_"));
            } else {
                html.print(Utils.intToStr(record.getInt("It_")));
            }
        });
        StringField cusModle = new StringField(grid, "客户料号", "CusModle_", 4);
        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On phones this cell stands in for the name, spec and code. Desc_ "Bolt", Spec_ "M6" and
        // PartCode_ "P01" give "<strong>Bolt M6(P01)</strong>", and an empty Spec_ gives
        // "Bolt(P01)" with no stray space. Other clients print only the code because Desc_ and
        // Spec_ have their own columns.
        partCode.createText((record, html) -> {
            if (form.getClient().isPhone()) {
                if (Utils.isEmpty(record.getString("Spec_"))){
                    html.print("<strong>%s(%s)</strong>"
                            , escapeHtml(record.getString("Desc_")), escapeHtml(record.getString("PartCode_")));
                }else {
                    html.print("<strong>%s %s(%s)</strong>"
                            , escapeHtml(record.getString("Desc_")), escapeHtml(record.getString("Spec_")),
                            escapeHtml(record.getString("PartCode_")));
                }
            } else {
                html.print(escapeHtml(record.getString("PartCode_")));
            }
        });
        StringField whCode = new StringField(grid, "库别", "WHCode_", 3);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        StringField unit = new StringField(grid, "单位", "Unit_", 3);
        // These fields are kept in locals only so the phone layout below can pair them into rows.
        DoubleField rate = new DoubleField(grid, "换算率", "Rate1_", 4);//换算率
        DoubleField num = new DoubleField(grid, "数量", "Num_", 4);//数量
        DoubleField spareNum = new DoubleField(grid, "内含备品", "SpareNum_", 4);//内含备品
        DoubleField payNum = new DoubleField(grid, "付款数量", "PayNum", 4);//付款数量
        DateField outDate = new DateField(grid, "外部交期", "OutDate_");//外部交期
        DateField startDate = new DateField(grid, "内部交期", "StartDate_");//内部交期
        DoubleField oriUP = new DoubleField(grid, "单价", "OriUP_", 4);//单价
        DoubleField cOriUP = new DoubleField(grid, "佣金单价", "COriUP_", 4);//佣金单价
        DoubleField oriAmount = new DoubleField(grid, "金额", "OriAmount_", 4);//金额
        DoubleField taxUP = new DoubleField(grid, "含税单价", "TaxUP_", 4);//含税单价
        DoubleField tax = new DoubleField(grid, "税金", "Tax_", 4);//税金
        DoubleField taxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);//含税金额

        // Only phones get this layout, where each addLine builds one card row from the paired
        // fields. Desc_ and Spec_ get no row because partCode already prints them. Other clients keep
        // the grid columns in creation order.
        if (form.getClient().isPhone()) {
            // The first row holds the sequence and the combined part cell and is the only one not
            // set as a table.
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(whCode, cusModle).setTable(true);
            grid.addLine().addItem(num, unit).setTable(true);
            grid.addLine().addItem(spareNum, payNum).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            grid.addLine().addItem(taxUP, tax).setTable(true);
            grid.addLine().addItem(cOriUP, taxAmount).setTable(true);
            grid.addLine().addItem(outDate, startDate).setTable(true);
            // Rate1_ stands alone because the paired fields leave it over.
            grid.addLine().addItem(rate).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // The sums cover every record in the dataset, and getDouble below reads the totals that
        // run() works out for the three named fields.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("Num_", "OriAmount_", "TaxAmount").run();

        // One captioned section holds the three totals: quantity, original amount and tax-included
        // amount.
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("数量合计").setValue(sr.getDouble("Num_"));
        new StrongItem(new UIComponent(section2)).setName("原币合计").setValue(sr.getDouble("OriAmount_"));
        new StrongItem(new UIComponent(section2)).setName("含税合计").setValue(sr.getDouble("TaxAmount"));
    }

    /**
     * Replaces the five HTML-special characters with entities, so "A&B<1>" becomes
     * "A&amp;B&lt;1&gt;". Null returns null, and an empty string returns empty.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        // The buffer starts at the input length, and each escaped character lengthens the output,
        // so the builder may grow.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            // Every other character, including non-ASCII text, is copied unchanged.
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
