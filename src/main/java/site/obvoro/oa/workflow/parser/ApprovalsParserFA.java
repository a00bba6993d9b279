/*
 * Lays out the approval view of a bill whose header captions name a requisition, as a Spring
 * component that fills in the three hooks of AbstractApprovalsParserBills. initHeadColumns binds
 * read-only fields to the current head record of the form. initBodyColumns declares one grid
 * column per body field and, for phone clients only, groups them into stacked lines. initToolBar
 * totals the quantity and original-currency amount over the body DataSet and shows both sums in a
 * toolbar section.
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
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.common.ui.parts.UIToolbar;

@Component
public class ApprovalsParserFA extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // The head date is overwritten in the current record with getFastDate(...).getDate()
        // before its field is created, so the read-only StringField below shows that converted
        // value and not the raw stored one.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        // Every header field is read-only because this view only displays the bill for approval
        // and offers no editing.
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
        // The caption is blanked with setShortName(""). createText replaces the default cell text
        // and checks the client on each render: a phone gets It_ 3 as "<strong>3.</strong>" and a
        // desktop gets the plain "3".
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", row.getInt("It_"));
            } else {
                html.print(Utils.intToStr(row.getInt("It_")));
            }
        });
        StringField partCode = new StringField(grid, "料品编号", "PartCode_", 4);
        partCode.setShortName("");
        // On a phone the part cell also carries the name and spec, e.g. Desc_ "Bolt", Spec_ "M6",
        // PartCode_ "P01" gives "Bolt M6(P01)", and an empty spec drops to "Bolt(P01)". Each value
        // passes through HtmlWriter.escape because row data is printed into HTML.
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
        // Fields kept in variables are the ones the phone lines below reuse. Desc_ and Spec_ are
        // only declared as columns.
        StringField whCode = new StringField(grid, "库别", "WHCode_", 3);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        StringField unit = new StringField(grid, "单位", "Unit_", 3);
        DoubleField num = new DoubleField(grid, "请购数量", "Num_", 4);
        DoubleField rate = new DoubleField(grid, "换算率", "Rate1_", 3);
        DoubleField stockQty = new DoubleField(grid, "当前库存", "StockQty_", 4);
        StringField makeNo = new StringField(grid, "制令单号", "MakeNo_", 4);
        StringField makeIt = new StringField(grid, "制项", "MakeIt_", 4);
        DateField receiveDate = new DateField(grid, "采购交期", "ReceiveDate_", 4);
        RadioField upType = new RadioField(grid, "单价类别", "UPType_", 4);
        // The two price-type captions are registered in this order on the radio field.
        upType.add("材料采购", "委外采购");
        DoubleField oriUP = new DoubleField(grid, "原币单价", "OriUP_", 4);
        DoubleField oriAmount = new DoubleField(grid, "原币金额", "OriAmount", 4);
        // Lines are built only for phone clients. Desc_ and Spec_ get no line of their own because
        // partCode's phone text already shows them.
        if (form.getClient().isPhone()) {
            // The heading line pairs the sequence and part cells and is the only line without
            // setTable(true).
            grid.addLine().addItem(it, partCode);
            grid.addLine().addItem(num, unit).setTable(true);
            grid.addLine().addItem(whCode, stockQty).setTable(true);
            grid.addLine().addItem(makeNo, makeIt).setTable(true);
            grid.addLine().addItem(upType, receiveDate).setTable(true);
            grid.addLine().addItem(oriUP, oriAmount).setTable(true);
            // The rate is left alone on the last line because there is no partner field to pair it
            // with.
            grid.addLine().addItem(rate).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // SumRecord is run only after both field names are registered, and its totals are read
        // only after run(). An empty dataSet simply yields whatever sums SumRecord reports for no
        // rows.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("Num_", "OriAmount").run();
        // Each StrongItem wraps a fresh UIComponent parented to this section, so both totals
        // render under the one caption.
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        new StrongItem(new UIComponent(section2)).setName("数量合计").setValue(sr.getDouble("Num_"));
        new StrongItem(new UIComponent(section2)).setName("原币合计").setValue(sr.getDouble("OriAmount"));
    }
}
