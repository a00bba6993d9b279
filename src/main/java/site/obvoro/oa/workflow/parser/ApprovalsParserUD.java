/*
 * Builds the approval view of a purchase change bill (采购异动单) for the workflow engine, as a Spring
 * component extending AbstractApprovalsParserBills. The header becomes read-only labelled fields.
 * The body grid lists each changed purchase line with its part, quantities, delivery dates and
 * prices. On phone clients those columns are regrouped into a header line plus paired table lines,
 * and the toolbar hook adds nothing.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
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

/**
 * OA.WorkFlow 流程引擎调用的采购异动单表单
 * 
 */
@Component
public class ApprovalsParserUD extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Replaces TBDate_ in the current record with getFastDate("TBDate_").getDate() before the
        // 异动日期 field below reads it.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "异动单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "采购单号", "PurNO_").setReadonly(true);
        new StringField(form, "供应商名称", "SupName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "管理编号", "MangerNo_").setReadonly(true);
        new StringField(form, "集团编号", "GPNo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // On a phone the row number prints bold with a dot (It_ = 2 gives "<strong>2.</strong>");
        // elsewhere as a plain number.
        it.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", row.getInt("It_"));
            } else {
                html.print(Utils.intToStr(row.getInt("It_")));
            }
        });
        StringField purNo = new StringField(grid, "采购单号", "PurNo_", 6);
        StringField purIt = new StringField(grid, "采序", "PurIt_", 5);
        RadioField rfType = new RadioField(grid, "类型", "Type_", 5);
        // Type_ offers two labels in this order: the original record and the changed one.
        rfType.add("原记录", "更改");
        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 5);
        partCode.setShortName("");
        // On a phone the part cell becomes the row title combining name, spec and code, so Desc_
        // and Spec_ need no phone line of their own.
        partCode.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                // With Spec_ empty the title is "Desc(Code)"; otherwise the spec is inserted, e.g.
                // Desc_ 螺丝, Spec_ M3, PartCode_ A01 gives "螺丝 M3(A01)". All three values are
                // escaped before printing.
                if (Utils.isEmpty(row.getString("Spec_"))) {
                    html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(row.getString("Desc_")), HtmlWriter.escape(row.getString("PartCode_")));
                } else {
                    html.print("<strong>%s %s(%s)</strong>", HtmlWriter.escape(row.getString("Desc_")), HtmlWriter.escape(row.getString("Spec_")),
                            HtmlWriter.escape(row.getString("PartCode_")));
                }
            } else {
                html.print(HtmlWriter.escape(row.getString("PartCode_")));
            }
        });
        StringField whCode = new StringField(grid, "库别", "WHCode_", 3);
        // Desc_ and Spec_ are kept in no variable, so no phone line places them; they reach phone
        // users only through the part title above.
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        StringField unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField rate1 = new DoubleField(grid, "换算率", "Rate1_", 4);
        DoubleField num = new DoubleField(grid, "采购数量", "Num_", 4);
        DoubleField spareNum = new DoubleField(grid, "备品数量", "SpareNum_", 4);
        DateField acceptDate = new DateField(grid, "合同交期", "AcceptDate_", 6);
        DateField receiveDate = new DateField(grid, "预计交期", "ReceiveDate_", 6);
        DoubleField oriUP = new DoubleField(grid, "未税单价", "OriUP_", 4);
        DoubleField taxUP = new DoubleField(grid, "含税单价", "TaxUP_", 4);
        DoubleField tax = new DoubleField(grid, "税金", "Tax_", 4);
        DoubleField taxAmount = new DoubleField(grid, "含税金额", "TaxAmount", 4);
        // Only phone clients get these lines; other clients keep the columns as created.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(rfType, unit).setTable(true);
            grid.addLine().addItem(purNo, purIt).setTable(true);
            grid.addLine().addItem(whCode, rate1).setTable(true);
            grid.addLine().addItem(num, spareNum).setTable(true);
            grid.addLine().addItem(acceptDate, receiveDate).setTable(true);
            grid.addLine().addItem(oriUP, taxUP).setTable(true);
            grid.addLine().addItem(tax, taxAmount).setTable(true);
        }

    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }

}
