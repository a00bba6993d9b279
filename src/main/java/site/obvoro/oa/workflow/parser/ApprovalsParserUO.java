/*
 * Builds the read-only approval view of one bill for the workflow: the header becomes a horizontal
 * form of locked text fields, and the lines become a grid of text, number and date columns.
 * Because it is a Spring component, the shared approval base class can drive it through its three
 * overridden hooks. The grid's sequence and part-code cells choose their markup by asking the form
 * whether the client is a phone. Only on a phone does it group the columns into stacked lines. The
 * toolbar hook adds nothing.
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

@Component
public class ApprovalsParserUO extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Replaces TBDate_ in the current header record with the value from
        // getFastDate(...).getDate(). This runs before any field is bound, so the read-only date
        // field shows the converted value and not the raw one.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());

        // Every header field is read-only because this view only shows the bill for approval and
        // never edits it.
        new StringField(form, "异动单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "客户名称", "CusName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "业务人员", "SellsName").setReadonly(true);
        new StringField(form, "订单单号", "OrdNo_").setReadonly(true);
        new StringField(form, "集团单号", "GPNo_").setReadonly(true);
        new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // 表格动态数据处理
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // On a phone the sequence prints bold with a trailing dot, so It_ = 3 gives
        // "<strong>3.</strong>". On other clients it prints the plain text "3".
        it.createText((rs, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", rs.getInt("It_"));
            } else {
                html.print(Utils.intToStr(rs.getInt("It_")));
            }
        });

        // These fields are kept in variables so the phone layout below can regroup them. Desc_ and
        // Spec_ are not kept, because on a phone their values already appear inside the part-code
        // cell.
        var OrdNo_ = new StringField(grid, "订单单号", "OrdNo_", 6);
        var OrdIt_ = new StringField(grid, "订序", "OrdIt_", 3);
        var PartCode_ = new StringField(grid, "料品编号", "PartCode_", 6);
        PartCode_.setShortName("");
        // On a phone this cell merges name, spec and code. An empty Spec_ gives "Desc(Code)",
        // otherwise it gives "Desc Spec(Code)". Each value goes through HtmlWriter.escape because
        // the text is printed as raw HTML. On other clients only the escaped part code appears.
        PartCode_.createText((rs, html) -> {
            if (form.getClient().isPhone()) {
                if (Utils.isEmpty(rs.getString("Spec_"))) {
                    html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(rs.getString("Desc_")), HtmlWriter.escape(rs.getString("PartCode_")));
                } else {
                    html.print("<strong>%s %s(%s)</strong>", HtmlWriter.escape(rs.getString("Desc_")), HtmlWriter.escape(rs.getString("Spec_")), HtmlWriter.escape(rs.getString("PartCode_")));
                }
            } else {
                html.print(HtmlWriter.escape(rs.getString("PartCode_")));
            }
        });
        var CusModle_ = new StringField(grid, "客户料号", "CusModle_", 5);
        var WHCode_ = new StringField(grid, "库别", "WHCode_", 3);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        var Unit_ = new StringField(grid, "单位", "Unit_", 3);
        var Rate1_ = new DoubleField(grid, "换算率", "Rate1_", 4);
        var Num_ = new DoubleField(grid, "订单数量", "Num_", 4);
        var SpareNum_ = new DoubleField(grid, "备品数量", "SpareNum_", 4);
        var OriUP_ = new DoubleField(grid, "单价", "OriUP_", 4);
        var OriAmount_ = new DoubleField(grid, "金额", "OriAmount_", 4);
        var TaxUP_ = new DoubleField(grid, "含税单价", "TaxUP_", 4);
        var Tax_ = new DoubleField(grid, "税金", "Tax_", 4);
        var TaxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);
        var StartDate_ = new DateField(grid, "内部交期", "StartDate_");
        var OutDate_ = new DateField(grid, "外部交期", "OutDate_");

        // This block runs only on a phone. The first line puts the unlabelled sequence and part
        // cells side by side. Each later line pairs two related fields as a table, and TaxAmount
        // sits alone at the end. On other clients no lines are added here.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, PartCode_);
            grid.addLine().addItem(OrdNo_, OrdIt_).setTable(true);
            grid.addLine().addItem(WHCode_, CusModle_).setTable(true);
            grid.addLine().addItem(Unit_, Rate1_).setTable(true);
            grid.addLine().addItem(StartDate_, OutDate_).setTable(true);
            grid.addLine().addItem(Num_, SpareNum_).setTable(true);
            grid.addLine().addItem(OriUP_, OriAmount_).setTable(true);
            grid.addLine().addItem(TaxUP_, Tax_).setTable(true);
            grid.addLine().addItem(TaxAmount).setTable(true);
        }
    }

    /**
     * This bill type adds no toolbar buttons.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }

}
