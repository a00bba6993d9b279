/*
 * Serves a company contact directory as one web form: a searchable list page, Excel import and
 * export, pages to add, edit and delete contacts, pages to maintain contact groups, and a jump to
 * the record a contact was copied from. Every read and write goes through LocalService calls to
 * TAppPhoneInfo services, and each failed call turns into a page message. State passes between
 * requests through per-user MemoryBuffer entries keyed by the class name or the class name plus
 * ".modify", ".modifyGroup" or ".selectGroup". Action methods store a "msg" under one of these
 * keys and redirect, and the target page shows it once and clears it. The modify page reads its
 * "uid" through the ".modify" buffer, which append fills after a save, and modifyGroup likewise
 * reads "group" through the buffer that appendGroup fills.
 */
package site.obvoro.oa.contacts;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.LocalService;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.excel.input.ColumnValidateException;
import cn.cerc.mis.excel.input.ImportExcel;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.PassportRecord;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import cn.cerc.ui.vcl.ext.UITextBox;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.excel.ExportExcelQueue;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.mvc.PageHelp;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetExportUrl;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

@LastModified(name = "王小明", date = "2024-01-04")
@Webform(module = "it", name = "企业通讯录", group = MenuGroupEnum.选购菜单)
@Permission("other.addressbook")
@Component
@Scope("prototype")
public class TFrmCorpContacts extends CustomForm {

    /**
     * Builds the list page in a fixed order: search form, group dictionary, parsing of the
     * submitted criteria, the phone-info search, the result view (chunk on phones, grid on PCs),
     * the toolbar links, and last the pending buffer message.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加", "TFrmCorpContacts.append");
        footer.addButton("更改组别", "javascript:selectGroup('moveContacts')");
        // "code" is also the name of every row checkbox, so check-all and moveContacts (which
        // reads the "code" parameter values) all work on the same inputs.
        footer.setCheckAllTargetId("code");
        try {
            // This buffer is shared with delete, moveContacts and importExcel, which store their
            // result "msg" here before redirecting back, so it can be shown at the end of this
            // method.
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                    getUserCode(), TFrmCorpContacts.class.getSimpleName())) {
                jspPage.addScriptFile("js/base/TFrmCorpContacts.js");
                // 搜索条件
                VuiForm search = new VuiForm(jspPage.getContent());
                search.buffer(buff).action(TFrmCorpContacts.class.getSimpleName()).dataRow(new DataRow())
                        .strict(false);
                SsrFormStyleDefault searchStyle = search.defaultStyle();
                // Phones get the criteria blocks hidden by default and the plain template; other
                // clients get selectable display and the "_pc" template id.
                int display = ViewDisplay.默认隐藏.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search");
                if (!isPhone()) {
                    display = ViewDisplay.选择显示.ordinal();
                    search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
                }
                // 组别字典
                List<GroupRecord> groups = getGroupList();
                LinkedHashMap<String, String> groupMap = new LinkedHashMap<>();
                // The LinkedHashMap keeps insertion order, so the "0" entry meaning all groups
                // comes first in the list, ahead of the groups in service order.
                groupMap.put("0", "全部");
                for (GroupRecord item : groups) {
                    // Group ids become string keys; if two records share an id, the later name
                    // replaces the earlier one but keeps the first position.
                    groupMap.put(String.valueOf(item.getGroup()), item.getName());
                }
                // 快搜
                search.addBlock(searchStyle.getSearchTextButton().field("SearchText_").autofocus(true)
                        .maxRecord("MaxRecord_"));
                // Defaults are placed in the row before readAll, so a first visit with no criteria
                // searches group "0", type "-1" and at most 500 records.
                search.dataRow().setValue("MaxRecord_", 500);
                // 组别
                search.addBlock(searchStyle.getString("组别", "group").toMap(groupMap)
                        .dialog(new String[]{"selectGroup", "setGroup"}))
                        .display(display);
                search.dataRow().setValue("group", "0");
                // 电话来源
                search.addBlock(searchStyle.getString("电话来源", "type")
                        .toMap("-1", "所有电话")//
                        .toMap("0", "员工档")//
                        .toMap("1", "客户档")//
                        .toMap("2", "供应商档")//
                        .toMap("4", "手动建立")).display(display);
                // "-1" is the all-sources choice; it never reaches the service because Type_ is
                // only sent for values above -1.
                search.dataRow().setValue("type", "-1");
                // 数据解析
                search.loadConfig(this);
                // The loadConfig and readAll calls must come after every block and default is set,
                // since they fill the same dataRow that is read just below.
                search.readAll(getRequest(), "submit");
                // 启动js
                jspPage.addScriptCode(html -> {
                    html.print("blockCheck();");
                    // The group list is serialized with Gson into a client-side variable, so the
                    // browser has the same groups as the server-side dropdown.
                    html.print("Application.groupJson='%s';", new Gson().toJson(groups));
                    html.print("page_main('group');");
                });
                // Each value falls back when it is missing or not numeric: for example, type "abc"
                // becomes -1, so Type_ is left out, and a blank MaxRecord_ becomes 500.
                int group = Utils.strToIntDef(search.dataRow().getString("group"), 0);
                int type = Utils.strToIntDef(search.dataRow().getString("type"), -1);
                int maxRecord = Utils.strToIntDef(search.dataRow().getString("MaxRecord_"), 500);
                String searchText = search.dataRow().getString("SearchText_");
                // 读取数据
                LocalService svr = new LocalService(this, "TAppPhoneInfo.search_phoneinfo");
                DataRow head = svr.dataIn().head();
                head.setValue("Group_", group);
                head.setValue("SearchText_", searchText);
                // Only 0 to 4 narrow the search by source; the -1 default sends no Type_ at all.
                if (type > -1) {
                    head.setValue("Type_", type);
                }
                head.setValue("MaxRecord_", maxRecord);
                // On a failed search the page returns early with the service message and skips the
                // results, toolbar and buffered message.
                if (!svr.exec()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                DataSet dataOut = svr.dataOut();
                // An empty result shows "no data" only when the request carries "submit", so
                // opening the page without searching shows no warning.
                if (!dataOut.eof()) {
                    // The results sit inside a form that posts to moveContacts; its hidden
                    // moveGroup field carries the target group and the checked "code" boxes carry
                    // the phone numbers.
                    UIForm form = new UIForm(jspPage.getContent());
                    form.setId("moveForm");
                    form.setAction(TFrmCorpContacts.class.getSimpleName() + ".moveContacts");
                    form.addHidden("moveGroup", "");
                    if (getClient().isPhone()) {
                        VuiChunk chunk = new VuiChunk(form);
                        chunk.dataSet(dataOut);
                        chunk.strict(false);
                        SsrBlockStyleDefault style = chunk.defaultStyle();
                        // 行1
                        VuiBlock310101 blockPhone = new VuiBlock310101(chunk);
                        blockPhone.slot0(style.getCheckboxIt("code", "Code_"));
                        blockPhone.slot1(style.getString2("", "Contact_"));
                        // The lambda reads UID_ from dataOut's current row rather than from a
                        // parameter, so it only gives the right link while the chunk is positioned
                        // on the row being drawn.
                        blockPhone.slot2(style.getOpera(() -> {
                            UrlRecord url = new UrlRecord();
                            url.setSite("TFrmCorpContacts.modify");
                            url.putParam("uid", dataOut.getString("UID_"));
                            return url.getUrl();
                        }));
                        // 行2
                        VuiBlock2101 blockType = new VuiBlock2101(chunk);
                        // The list is indexed by Type_: 0 shows 员工档, 3 shows 会员档 and 4 shows 手动建立,
                        // matching the source codes used elsewhere in this class.
                        blockType.slot0(style.getRowNumber("来源", "Type_")
                                .toList("员工档", "客户档", "供应商档", "会员档", "手动建立"));
                        blockType.slot1(style.getRowString2("组别", "Name_"));
                        // 行3
                        VuiBlock2101 blockCode = new VuiBlock2101(chunk);
                        blockCode.slot0(style.getRowString2("手机号", "Code_"));
                        blockCode.slot1(style.getRowString2("单位", "CorpName_"));
                        // 行4
                        VuiBlock2101 blockSex = new VuiBlock2101(chunk);
                        blockSex.slot0(style.getRowString2("性别", "Sex_"));
                        blockSex.slot1(style.getRowString2("生日", "BirthDay_"));
                    } else {
                        DataGrid grid = jspPage.createGrid(form, dataOut);
                        AbstractField fdSelect = new CustomField(grid, "选择", 2).setAlign("center").setShortName("");
                        // The checkbox value is the row's Code_ (the phone number) and is
                        // HTML-escaped, because it is written straight into the attribute.
                        fdSelect.createText((DataRow record, HtmlWriter html) -> {
                            html.print("<input type=\"checkbox\" name=\"code\" value=\"%s\"/>",
                                    escapeHtml(record.getString("Code_")));
                        });
                        new ItField(grid);
                        //联系类别，0：员工档1：客户档2：供应商档3：会员档4：手动建立
                        RadioField col1 = new RadioField(grid, "来源", "Type_", 4);
                        col1.add("员工档", "客户档", "供应商档", "会员档", "手动建立");
                        new StringField(grid, "组别", "Name_", 6);
                        new StringField(grid, "姓名", "Contact_", 4).setShortName("");
                        new StringField(grid, "手机号", "Code_", 6);
                        new StringField(grid, "单位", "CorpName_", 12);
                        new StringField(grid, "地址", "Address_", 12);
                        new StringField(grid, "性别", "Sex_", 2);
                        AbstractField opera = new OperaField(grid).setShortName("");
                        // Each row's edit link opens modify with that row's UID_ as "uid".
                        opera.createUrl((DataRow record, UrlRecord url) -> {
                            url.setSite("TFrmCorpContacts.modify");
                            url.putParam("uid", record.getString("UID_"));
                        });
                    }
                } else if (getRequest().getParameter("submit") != null) {
                    jspPage.setMessage("没有找到符合条件的数据，请重新查询！");
                }
                // The toolbar is built after the results, so it is still added when the search
                // returned no rows.
                UIToolbar toolbar = jspPage.getToolBar(this);
                PageHelp.get(toolbar, TFrmCorpContacts.class.getSimpleName());
                {
                    // 通讯资料维护
                    UISheetUrl sectionUrl = new UISheetUrl(toolbar);
                    sectionUrl.addUrl().setSite("TFrmCorpContacts.selectGroup").setName("通讯组别维护");
                    sectionUrl.addUrl().setSite("TFrmCusInfo").setName("客户资料维护");
                    sectionUrl.addUrl().setSite("TFrmSupInfo").setName("供应商资料维护");
                    sectionUrl.addUrl().setSite("TFrmVipCard").setName("会员资料维护");
                }
                {
                    // 导入导出功能
                    PassportRecord ps = new PassportRecord(this, "other.addressbook");
                    if (ps.isOutput()) {
                        UISheetUrl sectionImport = new UISheetUrl(toolbar);
                        sectionImport.setCaption("导入数据");
                        sectionImport.addUrl().setName("从Excel导入")
                                .setSite("TFrmCorpContacts.importExcel");

                        // 导出数据
                        UISheetExportUrl sectionExport = new UISheetExportUrl(toolbar);
                        // The export URL carries the service name and export key of the search
                        // just run, which ties the export to those same criteria.
                        sectionExport.addUrl().setName("导出到XLS档")
                                .setSite(TFrmCorpContacts.class.getSimpleName() + ".exportExcel")
                                .putParam("service", svr.service()).putParam("exportKey", svr.getExportKey());
                    }
                }

                // 错误信息
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
        }
        return jspPage;
    }

    /**
     * Hands the export to ExportExcelQueue under this form's name and its exportExcel action.
     */
    public IPage exportExcel() throws WorkingException {
        return new ExportExcelQueue(this).export(TFrmCorpContacts.class.getSimpleName(),
                TFrmCorpContacts.class.getSimpleName() + ".exportExcel");
    }

    /**
     * A single URL serves three cases, chosen from head flags of the ImportExcel data: template
     * download, file import, or a plain upload form when neither flag is "true".
     */
    public IPage importExcel() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("从Excel导入");
        UIToolbar toolbar = jspPage.getToolBar(this);
        new UISheetHelp(toolbar)
                .addLine("下载模板填写完成后导入到系统中，数据过多建议分多次导入。");
        new UISheetHelp(toolbar).addLine(
                "联系类别请填写数字：0.员工档1.客户档2.供应商档3.会员档4.手动建立");
        // 上传表单
        UIForm form = new UIForm(jspPage.getDocument().getContent());
        form.setCssClass("importExeclForm");
        form.setEnctype("multipart/form-data");
        form.addHidden("target1", "import template");
        form.addHidden("target2", "import template");
        new UIText(form).setText(
                "<p style=\"margin:1em 0 0 1em;\">编写导入文件时请注意：</p>");
        new UIText(form).setText(
                "<p style=\"margin:1em 0 0 1em;\">1.您所填写的组别需要是组别维护中存在的；</p>");
        new UIText(form).setText("<p style=\"margin:1em 0 0 1em;\">2.电话号码不可以重复。</p>");
        UITextBox input = new UITextBox(form);
        input.setType("file");
        input.setId("file1");
        input.setName("file1");
        // 下载模版
        ButtonField btn1 = new ButtonField(null, null, null);
        btn1.setOwner(form);
        btn1.setData("true").setName("下载模版").setId("exportTemplate");
        // 导入数据
        ButtonField btn2 = new ButtonField(null, null, null);
        btn2.setOwner(form);
        btn2.setData("true").setName("导入").setId("importFile");
        // 启动js
        jspPage.addScriptCode(html -> {
            html.println("$('#file1').css('margin','1em');");
            // Clicking the import button only writes a progress note into spanMsg; the upload
            // itself is a normal form post.
            html.println("$('button[name=%s]').click(function(){", btn2.getId());
            html.println("    $('#spanMsg').html('系统正在导入您的数据....');");
            html.println("});");
        });
        UIGroupBox box2 = new UIGroupBox(form);
        new UIText(box2).setText("<span id='spanMsg' style='color:red;'></span>");
        try {
            ImportExcel imp = new ImportExcel(getRequest(), getResponse());
            imp.setTemplateId("TFrmCorpContacts.importExcel");
            imp.init();
            DataRow headIn = imp.dataSet().head();

            // The template is written straight to the response, so null is returned and no page is
            // rendered on top of it.
            if ("true".equals(headIn.getString("exportTemplate"))) {
                imp.exportTemplate();
                return null;
            }

            if (!"true".equals(headIn.getString("importFile"))) {
                return jspPage;
            }
            DataSet dataSrc = imp.dataSet();
            // An import request with no uploaded file rows stops here with a prompt.
            if (dataSrc.eof()) {
                jspPage.setMessage("请先选择需要导入的文件！");
                return jspPage;
            }
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                    TFrmCorpContacts.class.getSimpleName())) {
                // Each dataSrc row is an uploaded file; readFileData parses it into rows, and
                // first() makes sure the inner loop starts from the first parsed row.
                while (dataSrc.fetch()) {
                    DataSet dataSet = imp.readFileData(dataSrc.current());
                    dataSet.first();
                    while (dataSet.fetch()) {
                        // Every sheet row is saved with its own service call, with ID_ set to -1
                        // before the row's columns are copied in; the first failure throws, so
                        // later rows are skipped, while rows before it have already gone out in
                        // separate calls.
                        LocalService svr = new LocalService(this, "TAppPhoneInfo.save_phoneinfo");
                        svr.dataIn().head().setValue("ID_", -1);
                        svr.dataIn().head().copyValues(dataSet.current());
                        if (!svr.exec())
                            throw new WorkingException(svr.message());
                    }
                }
                // The success message goes into the list page's buffer, and the redirect to the
                // list is where the user sees it.
                buff.setValue("msg", "企业通讯录导入完成！");
                return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName());
            }
        } catch (ColumnValidateException err) {
            // The column is shown 1-based and the row as given: getCol 0 and getRow 5 print as
            // 第5行第1列.
            new UIText(form).setText(String.format("<p>%s</p>", //
                    String.format("第%d行第%d列：%s", err.getRow(), err.getCol() + 1, err.getMessage())));
        } catch (Exception e) {
            new UIText(form).setText(String.format("<p>%s</p>", e.getMessage()));
        }
        return jspPage;
    }

    /**
     * Shows one contact, locks fields by source and rights, and on "opera=modify" saves through
     * modify_carte and redirects back here with a buffered message.
     */
    public IPage modify() throws DataValidateException, WorkingException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改通讯资料");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp sectionHelp = new UISheetHelp(toolbar);
        sectionHelp.addLine("通讯资料请按实际情况认真填写，第1~3项为必填项。");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".modify")) {
            String uid = jspPage.getValue(buff, "uid");
            // stopRun throws when uid is empty, so the page is never built without a contact id
            // and the exception reaches the caller.
            DataValidateException.stopRun("缓存过期，请重新操作！", "".equals(uid));

            // 基本资料表单
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction(TFrmCorpContacts.class.getSimpleName() + ".modify");
            search.setId("modify");

            // add_phoneinfo is called with only UID_ and its current output row is used as the
            // record to show and edit.
            LocalService svrSearch = new LocalService(this, "TAppPhoneInfo.add_phoneinfo");
            svrSearch.dataIn().head().setValue("UID_", uid);
            if (!svrSearch.exec()) {
                jspPage.setMessage(svrSearch.message());
                return jspPage;
            }
            DataRow record = svrSearch.dataOut().current();

            // 填充表单数据
            search.setRecord(record);
            String group = record.getString("Group_");
            String groupName = record.getString("Name_");
            String sex = record.getString("Sex_");
            int type = record.getInt("Type_");
            PassportRecord ps = new PassportRecord(this, "other.addressbook");
            UISheetUrl sectionUrl = new UISheetUrl(toolbar);
            // The link to the source record appears only for contacts copied from another file
            // (Type_ other than 4) and only with modify rights; it passes SourceID_ and Type_ to
            // jump.
            if (type != 4 && ps.isModify()) {
                UrlRecord urlModify = sectionUrl.addUrl();
                urlModify.setSite("TFrmCorpContacts.jump").setName("修改资料");
                urlModify.putParam("uid", record.getString("SourceID_"));
                urlModify.putParam("type", record.getString("Type_"));
            }
            sectionUrl.addUrl().setSite("TFrmCusInfo").setName("客户资料维护");
            sectionUrl.addUrl().setSite("TFrmSupInfo").setName("供应商资料维护");
            sectionUrl.addUrl().setSite("TFrmVipCard").setName("会员资料维护");

            DataSet dsGroup = getGroupDataSet();
            OptionField fdGroup = new OptionField(search, "组别", "Group_");
            // The contact's current group goes first, labelled 未分组 when Group_ is empty, and then
            // every group from the service is added.
            fdGroup.put(group, "".equals(group) ? "未分组" : groupName);
            dsGroup.first();
            while (dsGroup.fetch()) {
                fdGroup.put(dsGroup.getString("Group_"), dsGroup.getString("Name_"));
            }
            StringField fdContact = new StringField(search, "联系姓名", "Contact_");
            StringField fdNewCode = new StringField(search, "联系电话", "Code_");
            // 联系类别，0：员工档 1：客户档 2：供应商档 3：会员档 4：手动建立
            RadioField fdType = new RadioField(search, "电话来源", "Type_", 4);
            fdType.setReadonly(true);
            fdType.add("员工档", "客户档", "供应商档", "会员档", "手动建立");
            StringField fdBirthday = new StringField(search, "出生日期", "BirthDay_");
            fdBirthday.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdBirthday.setPlaceholder("yyyy-MM-dd");
            StringField fdContactCorp = new StringField(search, "企业代码", "ContactCorp_");
            OptionField fdSex = new OptionField(search, "性别", "Sex_");
            // The current sex is the first option and the other value is added after it; any value
            // other than 男, including an empty one, gets 男 added as the second choice.
            fdSex.put(sex, sex);
            if ("男".equals(sex)) {
                fdSex.put("女", "女");
            } else {
                fdSex.put("男", "男");
            }
            search.current().setValue(fdSex.getField(), sex);
            StringField fdCorpName = new StringField(search, "联系单位", "CorpName_");
            StringField fdAddress = new StringField(search, "联系地址", "Address_");
            StringField fdRemark = new StringField(search, "备注信息", "Remark_");

            // 数据承载
            search.readAll();

            // 根据来源锁
            if (type != 4) {
                fdContact.setReadonly(true);
                fdNewCode.setReadonly(true);
                fdType.setReadonly(true);
                fdContactCorp.setReadonly(true);
                fdCorpName.setReadonly(true);
                fdAddress.setReadonly(true);
            }

            // 根据权限锁
            if (!ps.isModify() && !ps.isAppend()) {
                fdContact.setReadonly(true);
                fdNewCode.setReadonly(true);
                fdType.setReadonly(true);
                fdContactCorp.setReadonly(true);
                fdCorpName.setReadonly(true);
                fdAddress.setReadonly(true);
                fdGroup.setReadonly(true);
                fdBirthday.setReadonly(true);
                fdSex.setReadonly(true);
                fdRemark.setReadonly(true);
            }

            UIFooter footer = jspPage.getFooter();
            if (ps.isModify()) {
                footer.addButton("保存", String.format("javascript:submitForm('%s', 'modify')", search.getId()));
            }
            if (ps.isDelete()) {
                footer.addButton("删除", "TFrmCorpContacts.delete");
            }
            // "opera" is the second argument passed to submitForm by the save button, so only that
            // button's post reaches the save branch.
            String submit = getRequest().getParameter("opera");
            if ("modify".equals(submit)) {
                LocalService svrModify = new LocalService(this, "TAppPhoneInfo.modify_carte");
                DataRow headInModify = svrModify.dataIn().head();
                // The loaded record is copied first and selected values are then overwritten, so
                // fields the form does not post still reach the service unchanged.
                headInModify.copyValues(record);
                // Only manual entries (Type_ 4) send edited contact details; Code_ stays the
                // loaded number while NewCode carries the edited one, so the service gets both the
                // old and the new phone.
                if (type == 4) {
                    headInModify.setValue("Contact_", fdContact.getString());
                    headInModify.setValue("Code_", record.getString("Code_"));
                    headInModify.setValue("CorpName_", fdCorpName.getString());
                    headInModify.setValue("Address_", fdAddress.getString());
                    headInModify.setValue("ContactCorp_", fdContactCorp.getString());
                }
                headInModify.setValue("Group_", fdGroup.getString());
                headInModify.setValue("NewCode", fdNewCode.getString("Code_"));
                headInModify.setValue("BirthDay_", fdBirthday.getString("BirthDay_"));
                headInModify.setValue("Remark_", fdRemark.getString("Remark_"));
                headInModify.setValue("Sex_", fdSex.getString());
                // Success and failure both store the outcome in the ".modify" buffer and redirect
                // here, so the message appears after the redirect.
                if (!svrModify.exec()) {
                    buff.setValue("msg", svrModify.message());
                    return new RedirectPage(this,
                            TFrmCorpContacts.class.getSimpleName() + ".modify");
                }
                buff.setValue("msg", "保存成功！");
                return new RedirectPage(this,
                        TFrmCorpContacts.class.getSimpleName()
                                + ".modify");
            }

            // 显示错误
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Deletes the contact whose uid is held in the ".modify" buffer: a failure goes back to modify
     * with the message, and a success goes to the list with its message in the list buffer.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName());
             MemoryBuffer buffModify = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                     TFrmCorpContacts.class.getSimpleName() + ".modify")) {
            LocalService svr = new LocalService(this, "TAppPhoneInfo.delete_carte");
            // The id is read as an int from the ".modify" buffer and sent as an appended data row,
            // not in the head.
            svr.dataIn().append().setValue("UID_", buffModify.getInt("uid"));
            if (!svr.exec()) {
                buffModify.setValue("msg", svr.message());
                return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName() + ".modify");
            }
            buff.setValue("msg", "删除成功！");
            return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName());
        }
    }

    /**
     * Shows an empty contact form and, on "opera=append", saves it as a manual entry, then opens
     * it in modify.
     */
    public IPage append() throws WorkingException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新增通讯资料");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp sectionHelp = new UISheetHelp(toolbar);
        sectionHelp.addLine("通讯资料请按实际情况认真填写，第1~3项为必填项。");

        UISheetUrl sectionUrl = new UISheetUrl(toolbar);
        sectionUrl.addUrl().setName("客户资料维护").setSite("TFrmCusInfo");
        sectionUrl.addUrl().setName("供应商资料维护").setSite("TFrmSupInfo");
        sectionUrl.addUrl().setName("会员资料维护").setSite("TFrmVipCard");

        // The ".modify" buffer is used so that the new UID_ stored here is the uid that modify
        // reads after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".modify")) {
            // 基本资料表单
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction(TFrmCorpContacts.class.getSimpleName() + ".append");
            search.setId("append");

            // 可选组别
            DataSet dsGroup = getGroupDataSet();
            OptionField fdGroup = new OptionField(search, "组别", "Group_");
            dsGroup.first();
            while (dsGroup.fetch()) {
                fdGroup.put(dsGroup.getString("Group_"), dsGroup.getString("Name_"));
            }

            new StringField(search, "联系姓名", "Contact_");
            new StringField(search, "联系电话", "Code_");
            StringField fdType = new StringField(search, "电话来源", "Type_");
            // The source shows as 手动建立 and is read-only; the saved Type_ is set to 4 separately,
            // so this text is never sent as the type.
            search.current().setValue(fdType.getField(), "手动建立");
            fdType.setReadonly(true);
            StringField fdBirthday = new StringField(search, "出生日期", "BirthDay_");
            fdBirthday.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdBirthday.setPlaceholder("yyyy-MM-dd");
            new StringField(search, "企业代码", "ContactCorp_");
            OptionField fdSex = new OptionField(search, "性别", "Sex_");
            fdSex.put("男", "男");
            fdSex.put("女", "女");
            new StringField(search, "联系单位", "CorpName_");
            new StringField(search, "联系地址", "Address_");
            new StringField(search, "备注信息", "Remark_");
            search.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s', 'append')", search.getId()));

            String submit = getRequest().getParameter("opera");
            // A first visit, and any post without "opera=append", just renders the form.
            if (!"append".equals(submit)) {
                return jspPage;
            }

            LocalService svr = new LocalService(this, "TAppPhoneInfo.save_carte");
            DataRow headIn = svr.dataIn().head();
            headIn.copyValues(search.current());
            // CorpNo_ and Type_ are set after copyValues, so they replace anything copied from the
            // form.
            headIn.setValue("CorpNo_", getCorpNo());
            headIn.setValue("Type_", 4);
            if (!svr.exec()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            // After a successful save the new id and a message go to the ".modify" buffer, then
            // the redirect opens the new contact in modify.
            buff.setValue("uid", svr.dataOut().head().getInt("UID_"));
            buff.setValue("msg", "新增联系人成功！");
            return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName() + ".modify");
        }
    }

    /**
     * Moves the checked contacts to the posted group with one service call: each phone number is a
     * data row and the target group is in the head.
     */
    public IPage moveContacts() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName())) {
            String moveGroup = getRequest().getParameter("moveGroup");
            String[] codes = getRequest().getParameterValues("code");
            // With nothing checked no service call is made; the user goes back to the list with a
            // prompt.
            if (codes == null || codes.length == 0) {
                buff.setValue("msg", "请选择要更改组别的通讯资料！");
                return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName());
            }
            LocalService svr = new LocalService(this, "TAppPhoneInfo.move_cartegroup");
            for (String code : codes) {
                svr.dataIn().append().setValue("Code_", code);
            }
            svr.dataIn().head().setValue("Group_", moveGroup);

            // Success or failure, the outcome goes to the list buffer and the user returns to the
            // list page.
            if (!svr.exec()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", "组别更改成功！");
            }
            return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName());
        }
    }

    /**
     * Lists all groups with their record counts; each count links to the filtered contact list and
     * each edit link opens modifyGroup.
     */
    public IPage selectGroup() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("通讯组别维护");
        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加", "TFrmCorpContacts.appendGroup");
        jspPage.add("ps", new PassportRecord(this, "other.addressbook"));
        LocalService svr = new LocalService(this, "TAppPhoneInfo.search_group");
        if (!svr.exec()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }
        DataSet dataOut = svr.dataOut();
        if (!dataOut.eof()) {
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            AbstractField colGroupCode = new StringField(grid, "组别代码", "Group_", 4);
            AbstractField colName = new StringField(grid, "组别", "Name_", 6).setShortName("");
            AbstractField colTotal = new DoubleField(grid, "记录数", "Total_", 3);
            // The count link opens the list page with "group" set and type "-1", which execute
            // parses as that group and all sources.
            colTotal.createUrl((DataRow record, UrlRecord url) -> {
                url.setSite(TFrmCorpContacts.class.getSimpleName());
                url.putParam("group", record.getString("Group_"));
                url.putParam("type", "-1");
            });
            AbstractField colRemark = new StringField(grid, "备注", "Remark_", 24);
            AbstractField opera = new OperaField(grid).setShortName("");
            opera.createUrl((DataRow record, UrlRecord url) -> {
                url.setSite(TFrmCorpContacts.class.getSimpleName() + ".modifyGroup");
                url.putParam("group", record.getString("Group_"));
            });

            // On phones the columns are rearranged into lines, with name and edit link first and
            // the rest as table lines below.
            if (getClient().isPhone()) {
                grid.addLine().addItem(colName, opera);
                grid.addLine().addItem(colGroupCode).setTable(true);
                grid.addLine().addItem(colTotal).setTable(true);
                grid.addLine().addItem(colRemark).setTable(true);
            }
        } else {
            // The "no data" message shows only for a submitted request, as on the list page.
            if (getRequest().getParameter("submit") != null)
                jspPage.setMessage("没有找到符合条件的数据，请重新查询！");
        }
        // deleteGroup writes its outcome to this ".selectGroup" buffer, so it appears here once
        // after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".selectGroup")) {
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp help = new UISheetHelp(toolbar);
        help.addLine("点击内容链接可以对通讯组别进行修改及删除。");
        return jspPage;
    }

    /**
     * Edits one group whose code comes through the ".modifyGroup" buffer; on "opera=modify" it
     * validates the name and saves, staying on the same page.
     */
    public IPage modifyGroup() throws DataValidateException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmCorpContacts.selectGroup", "通讯组别维护");
        header.setPageTitle("修改通讯组别");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".modifyGroup")) {
            String group = jspPage.getValue(buff, "group");
            // An empty group code means the buffer has expired; stopRun throws and the page is not
            // built.
            DataValidateException.stopRun("缓存过期，请重新操作", "".equals(group));

            // 基本资料表单
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction(TFrmCorpContacts.class.getSimpleName() + ".modifyGroup");
            search.setId("modify");

            // search_group with Group_ in the head is used to load that group's row, whose current
            // record fills the form.
            LocalService svrSearch = new LocalService(this, "TAppPhoneInfo.search_group");
            svrSearch.dataIn().head().setValue("Group_", group);
            if (!svrSearch.exec()) {
                jspPage.setMessage(svrSearch.message());
                return jspPage;
            }
            DataRow record = svrSearch.dataOut().current();

            // 填充表单数据
            search.setRecord(record);

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp sectionHelp = new UISheetHelp(toolbar);
            sectionHelp.addLine("通讯组别请按实际情况认真填写，【组别名称】为必填项。");

            UISheetHelp sectionInfo = new UISheetHelp(toolbar);
            sectionInfo.setCaption("基本资料");
            // The update user, name and date are escaped before going into the HTML line, because
            // they come from stored data.
            sectionInfo.addLine(
                    String.format("<div style='color:blank;margin-left:8px'>更新人员：<a href=\"UserInfo?code=%s\">%s</a>,%s</div>", //
                            escapeHtml(record.getString("UpdateUser_")), //
                            escapeHtml(record.getString("UpdateName")), //
                            escapeHtml(record.getString("UpdateDate_"))));

            StringField fdGroup = new StringField(search, "组别代码", "Group_");
            fdGroup.setReadonly(true);
            // The group code is fixed from the buffer, and the save below forces it again after
            // copyValues, so the edit never changes which group is saved.
            search.current().setValue(fdGroup.getField(), group);
            StringField fdName = new StringField(search, "组别名称", "Name_");
            new StringField(search, "备注信息", "Remark_");
            search.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s', 'modify')", search.getId()));
            // Delete passes the group as a query parameter, which deleteGroup reads from the
            // request.
            footer.addButton("删除", String.format("TFrmCorpContacts.deleteGroup?group=%s", group));

            // The name is read after readAll, so it holds the posted value when the form was
            // submitted.
            String name = fdName.getString();
            String submit = getRequest().getParameter("opera");
            if (!"modify".equals(submit)) {
                return jspPage;
            }

            // A null or empty name is refused before any service call.
            if (name == null || "".equals(name)) {
                jspPage.setMessage("组别名称不允许为空！");
                return jspPage;
            }
            LocalService svrModify = new LocalService(this, "TAppPhoneInfo.modify_group");
            DataRow headInModify = svrModify.dataIn().head();
            headInModify.copyValues(search.current());
            headInModify.setValue("Group_", group);
            if (!svrModify.exec()) {
                jspPage.setMessage(svrModify.message());
                return jspPage;
            }
            // A successful save stays on this page with a direct message instead of redirecting.
            jspPage.setMessage("保存成功！");
            return jspPage;
        }
    }

    /**
     * Creates a group and, on success, stores its new code in the ".modifyGroup" buffer and
     * redirects to modifyGroup to show it.
     */
    public IPage appendGroup() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmCorpContacts.selectGroup", "通讯组别维护");
        header.setPageTitle("新增通讯组别");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp sectionHelp = new UISheetHelp(toolbar);
        sectionHelp.addLine("通讯组别请按实际情况认真填写，【组别名称】为必填项。");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".modifyGroup")) {
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction(TFrmCorpContacts.class.getSimpleName() + ".appendGroup");
            search.setId("append");

            StringField fdName = new StringField(search, "组别名称", "Name_");
            new StringField(search, "备注信息", "Remark_");
            search.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存",
                    String.format("javascript:submitForm('%s','modify');", search.getId()));

            String name = fdName.getString();
            String submit = getRequest().getParameter("opera");
            // The save button posts "modify" as its opera, so that is the value checked here, even
            // though this is the append page.
            if (!"modify".equals(submit)) {
                return jspPage;
            }

            if (name == null || "".equals(name)) {
                jspPage.setMessage("请输入组别名称");
                return jspPage;
            }

            LocalService svr = new LocalService(this, "TAppPhoneInfo.add_group");
            DataRow headIn = svr.dataIn().head();
            // ParentGroup_ 0 is set before copyValues; the form has no field of that name.
            headIn.setValue("ParentGroup_", 0);
            headIn.copyValues(search.current());
            if (!svr.exec()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            buff.setValue("msg", "添加成功！");
            // The new group code comes from the service output head and is what modifyGroup reads
            // after the redirect.
            buff.setValue("group", svr.dataOut().head().getInt("Group_"));
            return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName() + ".modifyGroup");
        }
    }

    /**
     * Deletes the group named by the "group" request parameter and returns to selectGroup with the
     * outcome in its buffer.
     */
    public IPage deleteGroup() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".selectGroup")) {
            LocalService svr = new LocalService(this, "TAppPhoneInfo.delete_group");
            svr.dataIn().head().setValue("Group_", getRequest().getParameter("group"));

            if (!svr.exec()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", "删除成功！");
            }
            return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName() + ".selectGroup");

        }
    }

    /*
     * 跳转页面
     */
    public IPage jump() {
        // Errors are stored in the ".modify" buffer so that the redirect back to modify shows
        // them.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                TFrmCorpContacts.class.getSimpleName() + ".modify")) {
            int type = Utils.strToIntDef(getRequest().getParameter("type"), -1);
            String url = "";
            // Each source type picks a target form: for example, type 1 gives
            // "TFrmCusInfo.modify?code=%s"; type 4, a missing type (-1) or any other value
            // redirects back with a "not supported" message.
            switch (type) {
                case 0:
                    url = "TFrmSCMAccount.modifyData?code=%s";
                    break;
                case 1:
                    url = "TFrmCusInfo.modify?code=%s";
                    break;
                case 2:
                    url = "TFrmSupInfo.modify?code=%s";
                    break;
                case 3:
                    url = "TFrmVipCard.modify?code=%s";
                    break;
                default:
                    buff.setValue("msg", String.format("不支持【%s】类型！", type));
                    return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName() + ".modify");
            }
            // 获取跳转对象Code
            LocalService svr = new LocalService(this, "TAppPhoneInfo.uidToCode");
            // The contact's uid and type are converted by uidToCode into the source record's
            // Code_, which fills the %s in the chosen URL; for example, Code_ "C001" with type 2
            // gives "TFrmSupInfo.modify?code=C001".
            svr.dataIn().head().setValue("UID_", getRequest().getParameter("uid"));
            svr.dataIn().head().setValue("Type_", type);
            if (!svr.exec()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, TFrmCorpContacts.class.getSimpleName() + ".modify");
            }
            return new RedirectPage(this, String.format(url, svr.dataOut().head().getString("Code_")));
        }
    }

    /**
     * Turns each search_group row into a GroupRecord holding name and numeric group, for the
     * search dropdown and the client-side JSON; a failed call throws WorkingException, which
     * execute turns into a page message.
     */
    private List<GroupRecord> getGroupList() throws WorkingException {
        LocalService svr = new LocalService(this, "TAppPhoneInfo.search_group");
        if (!svr.exec()) {
            throw new WorkingException(svr.message());
        }
        DataSet ds = svr.dataOut();
        // 数据模型
        List<GroupRecord> groups = new ArrayList<>();
        while (ds.fetch()) {
            GroupRecord item = new GroupRecord();
            item.setName(ds.getString("Name_"));
            item.setGroup(ds.getInt("Group_"));
            groups.add(item);
        }
        return groups;
    }

    /**
     * Escapes the five HTML-special characters one char at a time, so "&" is never escaped twice.
     * "a<b" becomes "a&lt;b"; null stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The builder starts at the input length and grows as entities are added: for example, a
        // 3-character input containing one quote needs 8 characters.
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            switch (ch) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the raw group DataSet; modify and append call first() before fetching from it.
     */
    private DataSet getGroupDataSet() throws WorkingException {
        LocalService svr = new LocalService(this, "TAppPhoneInfo.search_group");
        if (!svr.exec()) {
            throw new WorkingException(svr.message());
        }
        return svr.dataOut();
    }

    /**
     * Dispatch by function id is left to callDefault of the base form.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
