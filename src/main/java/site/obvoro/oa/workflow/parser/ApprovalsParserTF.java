/*
 * Builds the approval view of a personnel change bill (人员异动单) shown by the workflow engine, as a
 * Spring component extending AbstractApprovalsParserBills. initHeadColumns turns the current
 * header record into read-only labelled fields. initBodyColumns declares a grid column for each
 * employee attribute, placing the rarer ones under a "更多" expander, and on phone clients arranges
 * them into two-field lines. initToolBar adds nothing, and the three hooks share no state of their
 * own.
 */
package site.obvoro.oa.workflow.parser;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ExpendField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import org.springframework.stereotype.Component;

import site.obvoro.common.oa.workflow.AbstractApprovalsParserBills;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * OA.WorkFlow 流程引擎调用的人员异动单表单
 * 
 */
@Component
public class ApprovalsParserTF extends AbstractApprovalsParserBills {

    @Override
    public void initHeadColumns(UIFormHorizontal form) {
        // Overwrites TBDate_ in the current header record with getFastDate("TBDate_").getDate(),
        // so the read-only 异动日期 field created below shows that value; it must run before that
        // field is built.
        form.current().setValue("TBDate_", form.current().getFastDate("TBDate_").getDate());
        new StringField(form, "异动单号", "TBNo_").setReadonly(true);
        new StringField(form, "异动日期", "TBDate_").setReadonly(true);
        new StringField(form, "异动原因", "ReasonName").setReadonly(true);
        new StringField(form, "制单人员", "AppUser_").setReadonly(true);
        new StringField(form, "更新人员", "UpdateUser_").setReadonly(true);
        new StringField(form, "备注信息", "Remark_").setReadonly(true);
    }

    @Override
    public void initBodyColumns(DataGrid grid, IForm form) {
        // Sequence column: on a phone it prints the row number bold with a trailing dot (It_ = 3
        // gives "<strong>3.</strong>"); elsewhere it prints the bare number through
        // Utils.intToStr.
        AbstractField it = new StringField(grid, "序", "It_", 2).setAlign("center").setShortName("");
        it.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                html.print("<strong>%s.</strong>", row.getInt("It_"));
            } else {
                html.print(Utils.intToStr(row.getInt("It_")));
            }
        });
        new StringField(grid, "员工工号", "PersonCode_", 4);
        StringField name = new StringField(grid, "员工姓名", "Name_", 4);
        name.setShortName("");
        // On a phone the name cell also carries the employee code, e.g. "张三(E001)", so the
        // separate 员工工号 column can be left out of the phone lines below.
        name.createText((row, html) -> {
            if (form.getClient().isPhone()) {
                // Both values go through HtmlWriter.escape, so characters such as < in a name are
                // printed as text, not read as markup.
                html.print("<strong>%s(%s)</strong>", HtmlWriter.escape(row.getString("Name_")), HtmlWriter.escape(row.getString("PersonCode_")));
            } else {
                html.print(HtmlWriter.escape(row.getString("Name_")));
            }
        });
        StringField type = new StringField(grid, "类别", "Type_", 4);
        type.setShortName("");
        // Type_ marks whether a body row is the record before the change or the changed one; 0
        // prints 原记录 and any other value, such as 1 or -1, prints 更改.
        type.createText((row, html) -> {
            String text = "";
            if (row.getInt("Type_") == 0) {
                text = "原记录";
            } else {
                text = "更改";
            }
            if (form.getClient().isPhone()) {
                // On a phone the label is bold with a leading space so it sits apart from the name
                // printed before it on the same line.
                html.print("<strong> %s</strong>", text);
            } else {
                html.print(text);
            }
        });
        // The fields from here to City_ belong to the main grid, and each needs a local variable
        // so it can be paired into a phone line further down.
        StringField deptName = new StringField(grid, "部门名称", "DeptName", 4);
        DateField inDate = new DateField(grid, "入职日期", "InDate_", 6);
        StringField sex = new StringField(grid, "性别", "Sex_", 3);
        StringField marry = new StringField(grid, "婚姻状况", "Marry_", 4);
        StringField national = new StringField(grid, "民族", "National_", 3);
        StringField idCode = new StringField(grid, "身份证号", "IDCode_", 9);
        StringField eduLevel = new StringField(grid, "学历", "EduLevel_", 4);
        DateField birthDate = new DateField(grid, "出生日期", "BirthDate_", 6);
        StringField duty = new StringField(grid, "职务", "Duty_", 4);
        StringField workName = new StringField(grid, "工种", "WorkName_", 4);
        StringField techName = new StringField(grid, "职称", "TechName_", 4);
        StringField dutyClass = new StringField(grid, "职级", "DutyClass_", 4);
        StringField dutyGrade = new StringField(grid, "职等", "DutyGrade_", 4);
        StringField salaryClass = new StringField(grid, "薪资级别", "SalaryClass_", 4);
        StringField province = new StringField(grid, "省份", "Province_", 4);
        StringField city = new StringField(grid, "市名", "City_", 4);

        // Expander column whose toggle the phone lines below bind to with setExpender; the fields
        // created on grid.getExpender() after it are the hidden "more" part.
        ExpendField expender = new ExpendField(grid, "更多", "", 3);
        expender.setShortName("");

        OptionField optionField = new OptionField(grid.getExpender(), "人员类别", "Status_", 4);
        optionField.setAlign("center");
        // Status_ -1 prints 临时员工 and 0 prints 试用员工; every other value, such as 1 or 5, falls to
        // default and prints 正式员工.
        optionField.createText((row, html) -> {
            int number = row.getInt("Status_");
            switch (number) {
            case -1:
                html.print("临时员工");
                break;
            case 0:
                html.print("试用员工");
                break;
            default:
                html.print("正式员工");
                break;
            }
        });
        DateField compactF = new DateField(grid.getExpender(), "转正日期", "CompactF_");
        StringField workClass = new StringField(grid.getExpender(), "考勤班次", "WorkClass_", 4);
        StringField perAddress = new StringField(grid.getExpender(), "户籍地址", "PerAddress_", 8);
        StringField perPhone = new StringField(grid.getExpender(), "户籍电话", "PerPhone_", 5);
        StringField address = new StringField(grid.getExpender(), "通讯地址", "Address_", 8);
        StringField addPhone = new StringField(grid.getExpender(), "通讯电话", "AddPhone_", 5);
        DateField leaveDate = new DateField(grid.getExpender(), "离职日期", "LeaveDate_", 6);
        StringField leaveReason = new StringField(grid.getExpender(), "离职原因", "LeaveReason_", 7);
        StringField religion = new StringField(grid.getExpender(), "宗教信仰", "Religion_", 4);
        // RadioField options are given in order here; the same no/yes pair is reused for the other
        // yes/no flags below.
        RadioField direct = new RadioField(grid.getExpender(), "直(间)接", "Direct_", 4);
        direct.setAlign("center");
        direct.add("no", "yes");
        RadioField isCard = new RadioField(grid.getExpender(), "参与考勤打卡", "IsCard_", 4);
        isCard.setAlign("center");
        isCard.add("no", "yes");
        RadioField salaryTB = new RadioField(grid.getExpender(), "薪资类别", "SalaryTB_", 4);
        salaryTB.setAlign("center");
        // Four pay-period choices, listed in this order: daily, monthly, weekly, biweekly.
        salaryTB.add("日薪", "月薪", "周薪", "双周薪");
        StringField classCode = new StringField(grid.getExpender(), "线别代码", "Class_", 4);
        RadioField calSalary = new RadioField(grid.getExpender(), "由系统进行计薪", "CalSalary_", 4);
        calSalary.setAlign("center");
        calSalary.add("no", "yes");
        RadioField overType = new RadioField(grid.getExpender(), "加班依据", "OverType_", 4);
        overType.add("依打卡", "依加班", "二者取小");
        DoubleField HealthInsuranceClass = new DoubleField(grid.getExpender(), "健保等级", "HealthInsuranceClass_", 4);
        DoubleField LaborClass = new DoubleField(grid.getExpender(), "劳保等级", "LaborClass_", 4);
        DoubleField LaborReturnClass = new DoubleField(grid.getExpender(), "劳退等级", "LaborReturnClass_", 4);
        DoubleField maintenanceNum = new DoubleField(grid.getExpender(), "所得抚养人数", "MaintenanceNum_", 4);
        DoubleField CorpTBRate = new DoubleField(grid.getExpender(), "公司提拔率", "CorpTBRate_", 4);
        DoubleField PersonTBRate = new DoubleField(grid.getExpender(), "个人提拔率", "PersonTBRate_", 4);
        StringField political = new StringField(grid.getExpender(), "政治面貌", "Political_", 4);
        DateField seniorityDate = new DateField(grid.getExpender(), "年资日期", "SeniorityDate_", 6);
        RadioField NeedRent = new RadioField(grid.getExpender(), "需要住厂", "NeedRent_", 4);
        NeedRent.add("不住厂", "需住厂", "住厂且免费");
        RadioField FixedContract = new RadioField(grid.getExpender(), "需签合同", "FixedContract_", 4);
        FixedContract.setAlign("center");
        FixedContract.add("no", "yes");
        RadioField FreeMeals = new RadioField(grid.getExpender(), "免伙食费", "FreeMeals_", 4);
        FreeMeals.setAlign("center");
        FreeMeals.add("no", "yes");
        StringField email = new StringField(grid.getExpender(), "电子邮件", "email_", 7);
        StringField bankName = new StringField(grid.getExpender(), "银行名称", "BankName_", 6);
        StringField bankAccount = new StringField(grid.getExpender(), "银行帐号", "BankAccount_", 8);
        // Only phone clients get explicit lines; on other clients no line is added here, so the
        // grid keeps the fields as they were created.
        if (form.getClient().isPhone()) {
            // The first phone line is the row header: sequence, the combined name/code text, the
            // type label and the expander toggle; PersonCode_ is in no line because the name text
            // already shows it.
            grid.addLine().addItem(it, name, type, expender);
            // Each setTable(true) line shows a pair of fields as a small table under the header
            // line.
            grid.addLine().addItem(deptName, inDate).setTable(true);
            grid.addLine().addItem(sex, marry).setTable(true);
            grid.addLine().addItem(national, idCode).setTable(true);
            grid.addLine().addItem(eduLevel, birthDate).setTable(true);
            grid.addLine().addItem(duty, workName).setTable(true);
            grid.addLine().addItem(techName, salaryClass).setTable(true);
            grid.addLine().addItem(province, city).setTable(true);
            grid.addLine().addItem(dutyClass, dutyGrade).setTable(true);

            // From here each line is also bound to the expander, so these pairs belong to the "更多"
            // section of the row; optionField and email close the list.
            grid.addLine().addItem(workClass, compactF).setTable(true).setExpender(expender);
            grid.addLine().addItem(perAddress, perPhone).setTable(true).setExpender(expender);
            grid.addLine().addItem(address, addPhone).setTable(true).setExpender(expender);
            grid.addLine().addItem(leaveDate, leaveReason).setTable(true).setExpender(expender);
            grid.addLine().addItem(direct, isCard).setTable(true).setExpender(expender);
            grid.addLine().addItem(religion, salaryTB).setTable(true).setExpender(expender);
            grid.addLine().addItem(calSalary, classCode).setTable(true).setExpender(expender);
            grid.addLine().addItem(HealthInsuranceClass, LaborClass).setTable(true).setExpender(expender);
            grid.addLine().addItem(LaborReturnClass, maintenanceNum).setTable(true).setExpender(expender);
            grid.addLine().addItem(CorpTBRate, PersonTBRate).setTable(true).setExpender(expender);
            grid.addLine().addItem(overType, political).setTable(true).setExpender(expender);
            grid.addLine().addItem(seniorityDate, NeedRent).setTable(true).setExpender(expender);
            grid.addLine().addItem(FixedContract, FreeMeals).setTable(true).setExpender(expender);
            grid.addLine().addItem(bankName, bankAccount).setTable(true).setExpender(expender);
            grid.addLine().addItem(optionField, email).setTable(true).setExpender(expender);
        }


    }

    /**
     * No toolbar entries are added for this bill type.
     */
    @Override
    public void initToolBar(UIToolbar toolbar, DataSet dataSet) {

    }

}
