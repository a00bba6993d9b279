/*
 * Shows one kind of approval bill in two parts: a read-only header and a detail grid. The header
 * holds bill number, date, customer, department, reason, management number, currency and exchange
 * rate. The grid lists items with prices, discount, lot sizes and validity dates. As a Spring
 * component it overrides three hooks of AbstractApprovalsParserBills: initHeadColumns rewrites the
 * current record and builds header fields, initBodyColumns builds grid fields and arranges them
 * into lines only for phone clients, and initToolBar adds nothing. Cell renderers that print raw
 * HTML pass record text through escapeHtml first.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserCC extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // 单据日期只显示日期部分
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        // TBDate_ is shown through a StringField rather than a DateField. The rewrite above
        // changes the record before any field is built, and that rewrite is what keeps the time
        // part off the form.
        new StringField(form, "订单单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "客户名称", "CusName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
        new StringField(form, "币别", "Currency_").setReadonly(true);
        new DoubleField(form, "汇率", "ExRate_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // The empty short name and the renderer below decide how the sequence cell reads: for It_
        // = 3 a phone gets a bold '3.' and other clients a plain '3' from Utils.intToStr. It_ is
        // read as an int, so unlike the text cells it needs no escaping.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((ds, output) -> {
            if (form.getClient().isPhone())
                output.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                output.print(Utils.intToStr(ds.getInt("It_")));
        });
        StringField cusModle = new StringField(grid, "客户料号", "CusModle_", 4);
        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On phones this cell also carries Desc_ and Spec_, which get no phone line of their own.
        // Desc_ 'Bolt', Spec_ 'M6' and PartCode_ 'P01' print a bold 'Bolt M6(P01)'; an empty Spec_
        // drops the spec and its space, giving 'Bolt(P01)'. Every value goes through escapeHtml
        // because print writes raw HTML.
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
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        StringField Unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField Rate1_ = new DoubleField(grid, "换算率", "Rate1_", 4);
        RadioField Type_ = new RadioField(grid, "类别", "Type_", 4);
        Type_.add("正常", "零售", "批发", "自营");
        DoubleField OriUP_ = new DoubleField(grid, "未税单价", "OriUP_", 4);
        DoubleField TaxUP_ = new DoubleField(grid, "含税价", "TaxUP_");
        DoubleField newOriUP = new DoubleField(grid, "最新未税单价", "NewOriUP_");
        DoubleField newTaxUP = new DoubleField(grid, "最新含税价", "NewTaxUP_", 4);
        DoubleField discount = new DoubleField(grid, "折数", "Discount_", 4);
        DoubleField lotMinNum = new DoubleField(grid, "最小批量", "LotMinNum_", 4);
        DoubleField lotMaxNum = new DoubleField(grid, "最大批量", "LotMaxNum_", 4);
        DateField enabledTimeFm = new DateField(grid, "有效时间从", "EnabledTimeFm_", 4);
        DateField enabledTimeTo = new DateField(grid, "有效时间到", "EnabledTimeTo_", 4);
        // Lines are added only for phone clients. The first pairs the sequence and part-code cells
        // without table mode, the next six pair fields with setTable(true), and discount sits
        // alone in the last.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(Type_, cusModle).setTable(true);
            grid.addLine().addItem(Unit, Rate1_).setTable(true);
            grid.addLine().addItem(OriUP_, TaxUP_).setTable(true);
            grid.addLine().addItem(newOriUP, newTaxUP).setTable(true);
            grid.addLine().addItem(lotMinNum, lotMaxNum).setTable(true);
            grid.addLine().addItem(enabledTimeFm, enabledTimeTo).setTable(true);
            grid.addLine().addItem(discount).setTable(true);
        }
    }

    /**
     * Left empty, so this bill shows no totals section.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
    }

    /**
     * '&' must be replaced first. Otherwise the "&lt;", "&gt;" and other entities made here would
     * become "&amp;lt;" and so on. Null passes through as null.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        // For example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
