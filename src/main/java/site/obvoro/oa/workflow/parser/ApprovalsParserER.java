/*
 * Presents a leave and home-trip application for approval. The read-only header holds the dates,
 * trip situation, family and ticket counts, the substitute and three yes/no trip types. The grid
 * lists per-employee rows with department, attendance and leave type, start and end date and time,
 * balance hours, hours, days and remark. initHeadColumns first cuts three date columns of the
 * current record to their date part. initBodyColumns builds the grid and a phone-only line layout,
 * and initToolBar totals Num_ and Days over the DataSet it receives.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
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
public class ApprovalsParserER extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // 日期栏位只显示日期部分
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        // All three dates are rewritten before any field is made, because the header shows them
        // through StringFields, not DateFields. The date part must therefore already be in the
        // record itself.
        form.current().setValue("BeginDate_", form.current().getFastDate("BeginDate_").getDate());
        form.current().setValue("EndDate_", form.current().getFastDate("EndDate_").getDate());
        new StringField(form, "申请单号", "TBNo_").setReadonly(true);
        new StringField(form, "申请时间", "TBDate_").setReadonly(true);
        new StringField(form, "开始时间", "BeginDate_").setReadonly(true);
        new StringField(form, "终止时间", "EndDate_").setReadonly(true);
        new StringField(form, "返乡情况", "Name_").setReadonly(true);
        new DoubleField(form, "家属人数", "FamilyNum_").setReadonly(true);
        new DoubleField(form, "机票张数", "AirNum_").setReadonly(true);
        new DoubleField(form, "车票张数", "CarNum_").setReadonly(true);
        new StringField(form, "请假代理", "SubstituteName").setReadonly(true);
        // The three trip types are separate boolean columns, so several can be set on one bill at
        // once.
        new BooleanField(form, "员工返乡", "Type0_").setReadonly(true);
        new BooleanField(form, "家属返乡", "Type1_").setReadonly(true);
        new BooleanField(form, "家属探亲", "Type2_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // Sequence cell: bold 'n.' on phones, plain Utils.intToStr text elsewhere. It_ is an int
        // and needs no escaping.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((ds, output) -> {
            if (form.getClient().isPhone())
                output.print("<strong>%s.</strong>", ds.getInt("It_"));
            else
                output.print(Utils.intToStr(ds.getInt("It_")));
        });
        new StringField(grid, "员工工号", "PersonCode_", 4);
        // The grid reads the employee name from column Name, a different key from the header's
        // Name_.
        StringField name = new StringField(grid, "员工姓名", "Name", 4);
        name.setShortName("");
        // Phone cells combine name and code, for example a bold 'A(E001)'. That is why PersonCode_
        // is given no phone line of its own. Other clients see only the escaped name.
        name.createText((ds, output) -> {
            if (form.getClient().isPhone()) {
                output.print("<strong>%s(%s)</strong>", escapeHtml(ds.getString("Name")),
                        escapeHtml(ds.getString("PersonCode_")));
            } else {
                output.print(escapeHtml(ds.getString("Name")));
            }
        });
        StringField deptCode = new StringField(grid, "部门代码", "DeptCode_", 4);
        StringField deptName = new StringField(grid, "部门名称", "DeptName", 4);
        StringField AttType_ = new StringField(grid, "考勤类别", "AttType_", 4);
        StringField TypeName = new StringField(grid, "假别", "TypeName", 4);
        DateField BeginDate_ = new DateField(grid, "开始日期", "BeginDate_", 6);
        StringField BeginTime_ = new StringField(grid, "开始时间", "BeginTime_", 4);
        DateField EndDate_ = new DateField(grid, "结束日期", "EndDate_", 6);
        StringField EndTime_ = new StringField(grid, "结束时间", "EndTime_", 4);
        DoubleField LeaveHour_ = new DoubleField(grid, "结余时数", "LeaveHour_", 6);
        DoubleField Num_ = new DoubleField(grid, "时数", "Num_", 3);
        DoubleField Days = new DoubleField(grid, "天数", "Days", 3);
        StringField Remark_ = new StringField(grid, "备注", "Remark_", 7);
        // Lines exist only for phones. The first line is sequence plus name without table mode,
        // and six table lines follow pairing related fields, ending with balance hours and remark.
        if (form.getClient().isPhone()) {
            grid.addLine().addItem(it, name);
            grid.addLine().addItem(deptCode, deptName).setTable(true);
            grid.addLine().addItem(AttType_, TypeName).setTable(true);
            grid.addLine().addItem(BeginDate_, BeginTime_).setTable(true);
            grid.addLine().addItem(EndDate_, EndTime_).setTable(true);
            grid.addLine().addItem(Num_, Days).setTable(true);
            grid.addLine().addItem(LeaveHour_, Remark_).setTable(true);
        }
    }

    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {
        // Both columns are registered before the single run(). Each total is then read back under
        // its own key, Num_ for hours and Days for days.
        SumRecord sr = new SumRecord(dataSet);
        sr.addField("Num_", "Days").run();
        UISheetLine section2 = new UISheetLine(toolbar);
        section2.setCaption("数据合计");
        // Each StrongItem needs its own UIComponent inside section2; the two totals are added in
        // this order.
        new StrongItem(new UIComponent(section2)).setName("合计时数").setValue(sr.getDouble("Num_"));
        new StrongItem(new UIComponent(section2)).setName("合计天数").setValue(sr.getDouble("Days"));
    }

    /**
     * Replacing '&' before the other characters keeps '&lt;' and the rest from turning into
     * '&amp;lt;'. For example x>y & z becomes x&gt;y &amp; z.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
