/*
 * Displays a bill whose header captions describe a change record, with one body line per employee
 * carrying reward/penalty codes, score, amount per point and dates. The header is bound read-only
 * to the current record. Body columns use default text rendering, and on phones they are paired
 * into seven table-style lines. The toolbar hook is left empty, so this view shows no totals.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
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
public class ApprovalsParserHA extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // TBDate_ is normalised in the current record through getFastDate(...).getDate() before
        // the read-only date field reads it.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "异动单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "部门名称", "DeptName").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "制单人员", "AppUser_").setReadonly(true);
        new StringField(form, "更新人员", "UpdateUser_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // Unlike the other parsers, the sequence column has no createText, so phones and desktops
        // render It_ the same way.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");

        AbstractField personCode = new StringField(grid, "员工工号", "PersonCode_", 4);
        StringField personName = new StringField(grid, "员工姓名", "PersonName_", 3);

        StringField deptCode = new StringField(grid, "部门代码", "DeptCode_", 4);
        StringField deptName = new StringField(grid, "部门名称", "DeptName", 4);

        StringField duty = new StringField(grid, "职务", "Duty_", 3);

        StringField jcCode = new StringField(grid, "奖惩代码", "JCCode_", 4);
        StringField jcName = new StringField(grid, "奖惩名称", "JCName", 4);

        DoubleField score = new DoubleField(grid, "分数", "Score_", 4);
        DoubleField defNum = new DoubleField(grid, "每分金额", "DefNum_", 4);

        DateField exDate = new DateField(grid, "奖惩发生日期", "ExDate_", 6);
        DateField finalDate = new DateField(grid, "奖惩确认日期", "FinalDate_", 6);

        StringField remark = new StringField(grid, "事由", "Remark_", 8);
        // Every phone line here, including the one holding only the sequence, uses setTable(true),
        // so there is no separate heading line.
        if (form.getClient().isPhone()) {

            grid.addLine().addItem(it).setTable(true);
            grid.addLine().addItem(personCode, personName).setTable(true);
            grid.addLine().addItem(deptCode, deptName).setTable(true);
            grid.addLine().addItem(jcCode, jcName).setTable(true);
            grid.addLine().addItem(score, defNum).setTable(true);
            grid.addLine().addItem(exDate, finalDate).setTable(true);
            // Duty and remark are paired only to fill the last line.
            grid.addLine().addItem(duty, remark).setTable(true);
        }
    }

    /**
     * The hook is deliberately left empty: this bill has no summary section.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }
}
