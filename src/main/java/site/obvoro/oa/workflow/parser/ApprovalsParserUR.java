/*
 * Builds the read-only approval view of a second bill type, using the same hooks and rendering
 * pattern as the parser above but with different fields. The header is a form of locked fields.
 * The grid adds a change-type column whose code becomes a label, and the part-code cell merges
 * name, spec and code on phones. Phone clients get the columns regrouped into stacked lines, and
 * the toolbar stays empty.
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
public class ApprovalsParserUR extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Rewrites TBDate_ in the current record through getFastDate(...).getDate() before the
        // read-only field that displays it is created.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());

        new StringField(form, "变更单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "请购单号", "ReqNo_").setReadonly(true);
        new StringField(form, "供应商名称", "SupName").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "申购批次", "MrpNo_").setReadonly(true);
        new StringField(form, "管理编号", "ManageNo_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // 表格动态数据处理
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        // A phone shows the row number bold with a dot, so It_ = 7 gives "<strong>7.</strong>".
        // Other clients get the plain digits.
        it.createText((rs, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", rs.getInt("It_"));
            } else {
                html.print(Utils.intToStr(rs.getInt("It_")));
            }
        });

        var ReqNo_ = new StringField(grid, "请购单号", "ReqNo_", 6);
        var ReqIt_ = new StringField(grid, "请序", "ReqIt_", 5);
        var Type_ = new StringField(grid, "变更类别", "Type_", 4);
        Type_.setShortName("");
        // Maps the numeric Type_ to a label. Only 0 becomes "原记录", and every other value,
        // negatives included, becomes "更改". On a phone the label is bolded with a leading space.
        // The labels are fixed strings, so they are printed without escaping.
        Type_.createText((rs, html) -> {
            String typeName = "";
            if (rs.getInt("Type_") == 0) {
                typeName = "原记录";
            } else {
                typeName = "更改";
            }
            if (form.getClient().isPhone()) {
                html.print("<strong> %s</strong>", typeName);
            } else {
                html.print(typeName);
            }
        });
        var PartCode_ = new StringField(grid, "料品编号", "PartCode_", 5);
        PartCode_.setShortName("");
        // The part cell works as in the other parser. On a phone, an empty Spec_ gives
        // "Desc(Code)" and a non-empty one gives "Desc Spec(Code)", with each piece HTML-escaped.
        // Other clients see only the escaped code.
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
        var WHCode_ = new StringField(grid, "库别", "WHCode_", 3);
        new StringField(grid, "品名", "Desc_", 7);
        new StringField(grid, "规格", "Spec_", 8);
        var Unit_ = new StringField(grid, "单位", "Unit_", 3);
        var Rate1_ = new DoubleField(grid, "换算率", "Rate1_", 4);
        var Num_ = new DoubleField(grid, "请购数量", "Num_", 4);
        var ReceiveDate_ = new DateField(grid, "采购交期", "ReceiveDate_", 6);
        var OriUP_ = new DoubleField(grid, "原币单价", "OriUP_", 4);
        var OriAmount_ = new DoubleField(grid, "原币金额", "OriAmount_", 4);
        var PurTB_ = new StringField(grid, "采购单别", "PurTB_", 4);
        var Renark_ = new StringField(grid, "备注", "Renark_", 6);

        // This regrouping happens only on a phone. Line one shows sequence, part and change type
        // together, so a reader can tell each original row from its changed row. The later lines
        // pair related fields as tables, ending with the remark on its own line.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, PartCode_, Type_);
            grid.addLine().addItem(ReqNo_, ReqIt_).setTable(true);
            grid.addLine().addItem(WHCode_, Rate1_).setTable(true);
            grid.addLine().addItem(Num_, Unit_).setTable(true);
            grid.addLine().addItem(PurTB_, ReceiveDate_).setTable(true);
            grid.addLine().addItem(OriUP_, OriAmount_).setTable(true);
            grid.addLine().addItem(Renark_).setTable(true);
        }
    }

    /**
     * No toolbar actions are offered for this bill type.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }

}
