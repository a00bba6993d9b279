/*
 * Serves the web pages for managing kanban content: a searchable list, creation of a content head,
 * editing a head together with its body rows, adding and editing single body rows, and a card
 * picker for content of type 配置方案. Each page handler reads or writes through the
 * AdminServices.SvrAdvertContent service methods with callLocal, and the card picker also calls
 * remote services for modules and cards. append, appendBody and modifyBody store a message in the
 * per-user MemoryBuffer keyed "FrmAdvertContent.modify" and then redirect to modify, which shows
 * that message once and clears it. Those same three handlers both render their form and process
 * its post, telling the two apart by whether readAll returned anything.
 */
package site.obvoro.oa.kanban.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.local.tool.JsonTool;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ExpendField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.other.VuiDataCardRuntime;
import cn.cerc.ui.vcl.UIA;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UILi;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUl;
import cn.cerc.ui.vcl.UIUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.fileupload.FileUploadException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.AdvertContentBEntity;
import site.obvoro.common.admin.entity.AdvertContentHEntity;
import site.obvoro.common.admin.options.user.TranAutoSave;
import site.obvoro.common.cache.MenuList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ObvoroOss;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.VenderJSConfig;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UINoData;
import site.obvoro.common.ui.UISheetModuleMenus;
import site.obvoro.common.ui.UserField;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * Registers the class as web form 920 in the McKanban module, limited to the "users" permission;
 * prototype scope makes Spring return a new instance on each lookup rather than one shared bean.
 */
@Webform(id = 920, module = "McKanban", name = "看板内容管理", group = MenuGroupEnum.基本设置)
@Component
@Permission("users")
@Scope("prototype")
public class FrmAdvertContent extends CustomForm {

    /**
     * Builds the list page in three stages: a search form whose data row becomes the service
     * filter, then cards on phones or a grid elsewhere, and finally the one-time message kept in
     * the "FrmAdvertContent" buffer.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("看板内容管理");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = toolbar.getSheetHelp();
        section1.addLine("看板内容管理");

        UISheetUrl section2 = new UISheetUrl(toolbar);
        section2.addUrl() //
                .setName("看板设备维护") //
                .setSite("FrmAdvertDevice");

        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加", "FrmAdvertContent.append");

        // The buffer is closed by try-with-resources after the page is built, and the msg value is
        // read from it at the end of this block.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertContent")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).action("FrmAdvertContent").dataRow(new DataRow()).strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            // Filters other than the name start hidden; on PC they are made selectable instead,
            // and the PC layout uses its own template id with a "_pc" suffix.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // PC端设置为选择显示
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName()+"_execute_search_pc");
            }
            // The name field is wrapped in the custom search button block, so name and submit
            // share one block.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style.getString("名称", "advert_name_")));
            search.addBlock(style.getNumber("状态", "status_")
                    .toList(AdvertContentHEntity.AdvertContentStatus.values())).display(display);
            // Seeds the status filter with the ordinal of 生效中 before loadConfig and readAll run,
            // so the service gets a status even when the request carries none.
            search.dataRow()
                    .setValue("status_", AdvertContentHEntity.AdvertContentStatus.生效中.ordinal());
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            UIForm form = new UIForm(jspPage.getContent());
            // The whole filter row, with status_ as an ordinal, goes to the search service; on
            // failure only the message is shown and no list is built.
            ServiceSign svr = AdminServices.SvrAdvertContent //
                    .search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            if (this.getClient().isPhone()) {
                // Phone layout: each returned row becomes a card made of the blocks below, all
                // bound to dataOut.
                VuiChunk chunk = new VuiChunk(form);
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString2("名称", "advert_name_").hideTitle(true));
                // The supplier lambdas read dataOut's current row when they run, not when they are
                // set, so the advert number they use is whatever row the chunk is positioned on at
                // render time.
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmAdvertContent.modify");
                    url.putParam("advertNo", dataOut.getString("advert_no_"));
                    return url.getUrl();
                }));
                block1.slot2(chunkCommonStyle.getCustomString("", "opera", () -> {
                    UIDiv div = new UIDiv(null);
                    UIUrl url = new UIUrl(div);
                    url.setCssStyle("margin-right: 1rem;");
                    url.setText("预览");
                    AdvertContentHEntity.AdvertContentType kanbanType = dataOut.getEnum(
                            "type_",
                            AdvertContentHEntity.AdvertContentType.class
                    );
                    // Preview target by type: 广告 opens FrmKanbanPlayer.preview and 配置方案 opens
                    // FrmKanbanPlayer.scheme, both with advertNo; any other type uses the summary_
                    // text itself as the link, so for those rows the summary holds the page to
                    // open.
                    switch (kanbanType) {
                        case 广告:
                            url.setSite("FrmKanbanPlayer.preview");
                            url.putParam("advertNo", dataOut.getString("advert_no_"));
                            break;
                        case 配置方案:
                            url.setSite("FrmKanbanPlayer.scheme");
                            url.putParam("advertNo", dataOut.getString("advert_no_"));
                            break;
                        default:
                            url.setSite(dataOut.getString("summary_"));
                            break;
                    }

                    // Second link in the same div, leading to the head editor for this row.
                    UIUrl url1 = new UIUrl(div);
                    url1.setText("内容");
                    url1.setSite("FrmAdvertContent.modify");
                    url1.putParam("advertNo", dataOut.getString("advert_no_"));

                    return div.toString();
                }));

                // Type and status are stored as ordinals and shown through the enum value lists.
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(chunkStyle.getRowNumber("类型", "type_").toList(AdvertContentHEntity.AdvertContentType.values()));
                block2.slot1(chunkStyle.getRowNumber("状态", "status_").toList(AdvertContentHEntity.AdvertContentStatus.values()));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(chunkStyle.getRowString2("摘要", "summary_"));

                VuiBlock1101 block4 = new VuiBlock1101(chunk);
                block4.slot0(chunkStyle.getRowString2("备注", "remark_"));
            } else {

                // Desktop layout: one grid row per service record.
                DataGrid grid = jspPage.createGrid(form, svr.dataOut());
                new ItField(grid);
                new StringField(grid, "名称", "advert_name_", 6).setShortName("");
                new StringField(grid, "摘要", "summary_", 6);
                // The radio field maps the stored type value onto the AdvertContentType constants
                // for display.
                new RadioField(grid, "类型", "type_", 3).add(AdvertContentHEntity.AdvertContentType.values())
                        .setAlign("center");
                // The status cell prints the enum constant's name, obtained by reading status_
                // through getEnum for AdvertContentStatus.
                new StringField(grid, "状态", "status_", 3).setAlign("center")
                        .createText((record, html) -> {
                            AdvertContentHEntity.AdvertContentStatus status =
                                    record.getEnum(
                                            "status_",
                                            AdvertContentHEntity.AdvertContentStatus.class);
                            html.print(status.name());
                        });
                new StringField(grid, "备注", "remark_", 8);
                // Same preview rule as the phone cards: 广告 and 配置方案 go to the player pages, every
                // other type links to the summary_ text.
                new OperaField(grid, "预览", 2).setValue("预览")
                        .setShortName("")
                        .createUrl((ds, url) -> {
                            AdvertContentHEntity.AdvertContentType kanbanType = ds.getEnum(
                                    "type_",
                                    AdvertContentHEntity.AdvertContentType.class
                            );
                            switch (kanbanType) {
                                case 广告:
                                    url.setSite("FrmKanbanPlayer.preview");
                                    url.putParam("advertNo", ds.getString("advert_no_"));
                                    break;
                                case 配置方案:
                                    url.setSite("FrmKanbanPlayer.scheme");
                                    url.putParam("advertNo", ds.getString("advert_no_"));
                                    break;
                                default:
                                    url.setSite(ds.getString("summary_"));
                                    break;
                            }

                        });
                // Links each row to modify with its advert_no_, where the head and body can be
                // edited.
                new OperaField(grid, "操作", 2).setValue("内容").setShortName("") //
                        .createUrl((ds, url) -> {
                            url.setSite("FrmAdvertContent.modify");
                            url.putParam("advertNo", ds.getString("advert_no_"));
                        });
            }

            // Shows a pending message once and blanks it in the buffer so a reload does not repeat
            // it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Shows an empty creation form and, when the post carries values, creates the head through the
     * append service; on success it stores 新增成功 under the modify buffer key and redirects to
     * modify for the number the service returns, where that message appears.
     */
    public IPage append() throws FileUploadException, IOException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertContent.modify")) {
            UICustomPage jspPage = new UICustomPage(this);
            UIHeader header = jspPage.getHeader();
            header.addLeftMenu("FrmAdvertContent", "看板内容管理");
            header.setPageTitle("增加看板内容");

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine("新增看板内容");
            section.addLine("内容类型为【看板】：摘要需要填写控制台代码");

            UIFormVertical form = jspPage.createForm();
            form.setId("form");

            UIFooter footer = jspPage.getFooter();
            // The save button runs the client function submitForm with this form's id and the
            // action name 'append'.
            footer.addButton("保存", //
                    String.format("javascript:submitForm('%s','append')", form.getId()));

            new StringField(form, "看板名称", "advert_name_");
            // Type is the only field marked required; its options come from AdvertContentType.
            OptionField opType = new OptionField(form, "内容类型", "type_");
            opType.setRequired(true);
            opType.copyValues(AdvertContentHEntity.AdvertContentType.values());
            TextAreaField summary = new TextAreaField(form, "摘要内容", "summary_");
            new TextAreaField(form, "备注", "remark_");

            // Client script: whenever the type select changes, the list item holding summary_ is
            // hidden while the chosen value equals 配置方案's ordinal and shown for any other value,
            // matching modify, which omits the summary for that type.
            jspPage.addScriptCode(html -> {
                html.println("$('[name=\"%s\"]').on('change', function(){", opType.getField());
                html.println("$('[name=\"%s\"]').closest(\"li\").toggle($(this).val() != '%s');", summary.getField(), AdvertContentHEntity.AdvertContentType.配置方案.ordinal());
                html.println("});");
            });

            // An empty readAll result is treated as a first visit, so only the form is rendered
            // and no service call is made.
            if (!Utils.isEmpty(form.readAll())) {

                ServiceSign svr = AdminServices.SvrAdvertContent //
                        .append.callLocal(this, form.current());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                } else {
                    buff.setValue("msg", "新增成功");
                    // The new number comes from the append service's output, not from the form,
                    // because the form has no advert_no_ field.
                    return new RedirectPage(this, String
                            .format("FrmAdvertContent.modify?advertNo=%s", svr.dataOut().getString("advert_no_")));
                }
            }
            return jspPage;
        }
    }

    /**
     * Edits one content head chosen by the advertNo request parameter: downloads the head and its
     * body rows, builds a preview link by type, shows a head form saved through savaData, and then
     * either a body grid or, for 配置方案, the cards named by the body rows.
     */
    public IPage modify() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/modifyDocument-7.js");
        // initTran receives the auto-save interval from TranAutoSave; the change handler rewrites
        // #preview_ when #type_ changes, to the summary_ value for 看板 and to the player preview
        // URL for 广告, and leaves it untouched for any other type.
        jspPage.addScriptCode(html -> {
            html.println("trPosition();");
            html.println("initTran('%s');", TranAutoSave.getSecond(this));
            html.println("$(function(){");
            html.println("  $(document).on('change', '#type_', function() {");
            html.println("      if (%s == $(this).val()) {", AdvertContentHEntity.AdvertContentType.看板.ordinal());
            html.println("          $('#preview_').attr('href', $('#summary_').val());");
            html.println("      } else if (%s == $(this).val()) {", AdvertContentHEntity.AdvertContentType.广告.ordinal());
            html.println("      $('#preview_').attr('href', 'FrmKanbanPlayer.preview?advertNo=' + $('#advert_no_').val());");
            html.println("      }");
            html.println("  });");
            html.println("});");
        });

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmAdvertContent", "看板内容管理");
        header.setPageTitle("看板内容");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("修改看板内容");
        section.addLine("播放间隔单位默认：秒；0秒默认为5秒");
        section.addLine("内容类型为【看板】：摘要需要填写控制台代码");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertContent.modify")) {
            String advertNo = this.getRequest().getParameter("advertNo");
            // An empty or absent number stops here, before any service call.
            if (Utils.isEmpty(advertNo)) {
                jspPage.setMessage("看板编号 不允许为空");
                return jspPage;
            }

            // download returns the head in head() and the body rows as records; both parts are
            // used below.
            ServiceSign svr1 = AdminServices.SvrAdvertContent //
                    .download.callLocal(this, DataRow.of("advert_no_", advertNo));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }
            DataRow head = svr1.dataOut().head();
            UISheetUrl section1 = new UISheetUrl(toolbar);
            AdvertContentHEntity.AdvertContentType advertType = head.getEnum("type_", AdvertContentHEntity.AdvertContentType.class);
            // Only the 广告 and default links get the id preview_, which the type-change script
            // rewrites; the 配置方案 link has no id, so that script never touches it.
            switch (advertType) {
                case 广告:
                    section1.addUrl()
                            .setId("preview_")
                            .setName("预览")
                            .setSite("FrmKanbanPlayer.preview")
                            .putParam("advertNo", advertNo);
                    break;
                case 配置方案:
                    section1.addUrl().setName("预览").setSite("FrmKanbanPlayer.scheme")
                            .putParam("advertNo", advertNo).setTarget("_brank");
                    break;
                default:
                    section1.addUrl()
                            .setId("preview_")
                            .setName("预览")
                            .setSite(head.getString("summary_"))
                            .setTarget("_brank");
                    break;
            }

            // The head fields live in this horizontal search form, and its id is registered as the
            // waiting target for the page.
            UIFormHorizontal search = jspPage.createSearch();
            search.setCssClass("modify");
            search.setId("search");
            jspPage.setSearchWaitingId(search.getId());

            // The hidden fields carry advert_no_ and the old name inside the head that is saved,
            // and savaData rejects a head whose advert_no_ is empty.
            new StringField(search, "看板名称", "old_advert_name_").setHidden(true);
            new StringField(search, "看板编号", "advert_no_").setHidden(true);
            new StringField(search, "看板名称", "advert_name_");
            new StringField(search, "绑定设备", "device_no_").setReadonly(true);
            new OptionField(search, "内容类型", "type_").copyValues(AdvertContentHEntity.AdvertContentType.values());
            new OptionField(search, "状态", "status_").copyValues(AdvertContentHEntity.AdvertContentStatus.values());
            // Play interval and summary are shown only for types other than 配置方案, the same case in
            // which append hides the summary.
            if (AdvertContentHEntity.AdvertContentType.配置方案 != head.getEnum("type_", AdvertContentHEntity.AdvertContentType.class)) {
                new StringField(search, "播放间隔", "play_interval_");
                new TextAreaField(search, "摘要内容", "summary_");
            }
            new TextAreaField(search, "备注", "remark_");
            // Audit fields sit under a collapsible section and are read-only, so they display but
            // are not meant to be edited.
            new ExpendField(search, "其他内容", "other");
            new UserField(search.getExpender(), "创建人员", "create_user_", "create_name_").setReadonly(true);
            new UserField(search.getExpender(), "创建时间", "create_time_", "create_time_").setReadonly(true);
            new UserField(search.getExpender(), "更新人员", "update_user_", "update_name_").setReadonly(true);
            new UserField(search.getExpender(), "更新时间", "update_time_", "update_time_").setReadonly(true);
            // Fills every field above from the downloaded head; fields added after this call would
            // not be filled.
            search.setRecord(svr1.dataOut().head());

            // A plain button, not a submit, so the form is not posted to this page; the onclick
            // hands the form to saveTran with savaData as the target.
            ButtonField bt0 = new ButtonField(search.getButtons(), "保存", "status", "save");
            bt0.setType("button").setOnclick("saveTran('FrmAdvertContent.savaData', this)");

            UIFooter footer = jspPage.getFooter();
            DataSet dataOut = svr1.dataOut();
            // Every type except 配置方案 gets an editable grid of body rows with an add button.
            if (!(AdvertContentHEntity.AdvertContentType.配置方案 == advertType)) {
                UIForm form = new UIForm(jspPage.getContent());
                form.setId("form");
                DataGrid grid = jspPage.createGrid(form, dataOut);
                DoubleField it = new DoubleField(grid, "序", "sort_", 3);
                StringField col1 = new StringField(grid, "媒体性质", "media_nature_", 8);
                col1.setShortName("");
                // Prints the label that the media nature map holds for the stored code.
                col1.createText((ds, html) -> {
                    html.print(AdvertContentBEntity.MediaNature.getMediaNatureMap()
                            .get(ds.getString("media_nature_")));
                });

                StringField col2 = new StringField(grid, "摘要", "summary_", 10);
                OperaField opera = new OperaField(grid, "操作", 2);
                opera.setShortName("");
                opera.setValue("内容");
                // advert_no_ and it_ together identify the body row that modifyBody loads.
                opera.createUrl((ds, url) -> {
                    url.setSite("FrmAdvertContent.modifyBody");
                    url.putParam("advertNo", ds.getString("advert_no_"));
                    url.putParam("it", ds.getString("it_"));
                });
                // On phones the grid is laid out in two lines per row: number, nature and link
                // first, summary below.
                if (this.getClient().isPhone()) {
                    grid.addLine().addItem(it, col1, opera);
                    grid.addLine().addItem(col2).setTable(true);
                }
                // The add button passes advertNo in the query string to appendBody.
                footer.addButton("添加", String.format("FrmAdvertContent.appendBody?advertNo=%s", advertNo));
            } else {
                // 配置方案 branch: loads the chart, sortable and drag-sort scripts so the chosen cards
                // can be drawn and reordered.
                jspPage.addScriptFile(VenderJSConfig.getEchartsOnline());

                jspPage.addScriptFile("js/Sortable.js");
                jspPage.addScriptFile("js/dragSort.js");
                jspPage.addScriptFile("js/FrmAdvertContent.js");
                jspPage.addScriptCode(html -> {
                    // advertNo is placed inside a single-quoted JavaScript literal, so it is
                    // passed through jsString first.
                    html.println("initAdvertDataCardDrag('%s');", jsString(advertNo));
                });
                UIDiv dataCardList = new UIDiv(jspPage.getContent());
                dataCardList.setCssStyle("padding-top: 12px;height: auto;");
                dataCardList.setId("dataCardList");
                // Each body row's content_ names a card, and its page code is content_ plus
                // ".execute"; for example, a row holding "CardX" renders "CardX.execute". Cards
                // are attached to dataCardList in row order.
                while (dataOut.fetch()){
                    VuiDataCardRuntime cardEnv = new VuiDataCardRuntime(this, jspPage);
                    cardEnv.setPageCode(String.format("%s.execute", dataOut.getString("content_")));
                    cardEnv.getCanvas().setOwner(dataCardList);
                }
                // The config button opens the card picker for this head.
                footer.addButton("配置",String.format("FrmAdvertContent.dataSubjectConfig?advertNo=%s", advertNo));
            }

            // Here the message written by append, appendBody or modifyBody before their redirect
            // is shown, then cleared.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Adds one body row to an existing head; advertNo is obtained through getValue with the shared
     * modify buffer, and success stores 保存成功 there before redirecting back to modify.
     */
    public IPage appendBody() throws FileUploadException, IOException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertContent.modify")) {
            UICustomPage jspPage = new UICustomPage(this);
            jspPage.addScriptFile("js/FrmAdvertContent.js");
            jspPage.addScriptCode(html -> html.print("initMediaNatureChange();"));

            String advertNo = jspPage.getValue(buff, "advertNo");
            if (Utils.isEmpty(advertNo)) {
                jspPage.setMessage("看板编号 不允许为空");
                return jspPage;
            }
            UIHeader header = jspPage.getHeader();
            header.addLeftMenu("FrmAdvertContent", "看板内容管理");
            header.addLeftMenu(String.format("FrmAdvertContent.modify?advertNo=%s", advertNo), "修改看板内容");
            header.setPageTitle("添加看板内容身");

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine("添加看板内容身");
            // The sample markup is written with HTML entities so it is displayed as text instead
            // of being rendered.
            section.addLine(
                    "文字范例：&lt;div style=\"font-size: 40px\"&gt;欢迎来到本公司&lt;/div&gt;");
            section.addLine("<span id = 'pic_span_'>图片范例：http://www.baidu.com/icon.png</span>");

            // Seeds advert_no_ into the hidden field so the posted row carries the head it belongs
            // to.
            DataRow record = new DataRow();
            record.setValue("advert_no_", advertNo);

            UIFormVertical form = jspPage.createForm();
            form.setId("form");
            form.setRecord(record);

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", //
                    String.format("javascript:submitForm('%s','appendBody')", form.getId()));
            new StringField(form, "看板编号", "advert_no_").setHidden(true);
            // Media nature options come from the same map modify uses to print labels in its grid.
            new OptionField(form, "媒体性质", "media_nature_").copyValues(AdvertContentBEntity.MediaNature.getMediaNatureMap());
            new TextAreaField(form, "摘要", "summary_");
            new TextAreaField(form, "文字", "content_");
            new TextAreaField(form, "图片", "pic_");
            new TextAreaField(form, "视频", "video_");

            // Only a post with values reaches the appendBody service; otherwise the form is shown
            // again.
            if (!Utils.isEmpty(form.readAll())) {
                ServiceSign svr = AdminServices.SvrAdvertContent //
                        .appendBody.callLocal(this, form.current());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                } else {
                    buff.setValue("msg", "保存成功");
                    // Redirects with advertNo as a parameter so modify can reload the head that
                    // now includes the new row.
                    return new RedirectPage(this, "FrmAdvertContent.modify").put("advertNo", advertNo);
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Edits one body row identified by advertNo, obtained through the shared buffer, and the it
     * request parameter; both are required, and the row is loaded through downloadBody before the
     * form is shown.
     */
    public IPage modifyBody() throws FileUploadException, IOException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertContent.modify")) {
            UICustomPage jspPage = new UICustomPage(this);
            jspPage.addScriptFile("js/FrmAdvertContent.js");
            jspPage.addScriptCode(html -> html.print("initMediaNatureChange();"));

            String advertNo = jspPage.getValue(buff, "advertNo");
            if (Utils.isEmpty(advertNo)) {
                jspPage.setMessage("看板编号 不允许为空");
                return jspPage;
            }
            // it comes straight from the request, as written by the link in modify's grid.
            String it = this.getRequest().getParameter("it");
            if (Utils.isEmpty(it)) {
                jspPage.setMessage("序 不允许为空");
                return jspPage;
            }

            UIHeader header = jspPage.getHeader();
            header.addLeftMenu("FrmAdvertContent", "看板内容管理");
            header.addLeftMenu(String.format("FrmAdvertContent.modify?advertNo=%s", advertNo), "修改看板内容");
            header.setPageTitle("修改看板内容身");

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolbar);
            section.addLine("修改看板内容身");
            section.addLine("文字范例：&lt;div style=\"font-size: 40px\"&gt;欢迎来到本公司&lt;/div&gt;");
            section.addLine("<span id = 'pic_span_'>图片范例：http://www.baidu.com/icon.png</span>");

            // downloadBody is keyed by both advert_no_ and it_, and the form is filled from the
            // row the result is positioned on.
            ServiceSign svr1 = AdminServices.SvrAdvertContent //
                    .downloadBody.callLocal(this, DataRow.of("advert_no_", advertNo, "it_", it));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }

            UIFormVertical form = jspPage.createForm();
            form.setId("form");
            form.setRecord(svr1.dataOut().current());

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", //
                    String.format("javascript:submitForm('%s','modify')", form.getId()));
            new StringField(form, "看板编号", "advert_no_").setHidden(true);
            // advert_no_ and it_ are kept hidden so the posted row still names the row being
            // changed.
            new StringField(form, "序", "it_").setHidden(true);
            new OptionField(form, "媒体性质", "media_nature_").copyValues(AdvertContentBEntity.MediaNature.getMediaNatureMap());
            // sort_ is the value shown in the 序 column of modify's grid.
            new DoubleField(form, "排序", "sort_");
            new TextAreaField(form, "摘要", "summary_");
            new TextAreaField(form, "文字", "content_");
            new TextAreaField(form, "图片", "pic_");
            new TextAreaField(form, "视频", "video_");

            if (!Utils.isEmpty(form.readAll())) {

                ServiceSign svr = AdminServices.SvrAdvertContent //
                        .modifyBody.callLocal(this, form.current());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                } else {
                    // Stores 修改成功 for modify to show once after the redirect.
                    buff.setValue("msg", "修改成功");
                    return new RedirectPage(this, "FrmAdvertContent.modify").put("advertNo", advertNo);
                }
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Card picker for a 配置方案 head: lists the modules that have at least one card in use, renders
     * the cards of the current module, marks which of them are already in the head's body rows,
     * and passes counts to the client script. Heads of any other type are redirected to modify.
     */
    public IPage dataSubjectConfig() {
        UICustomPage page = new UICustomPage(this);
        page.disableHelp();
        page.getHeader().setPageTitle("配置方案配置");

        // 添加css
        page.addCssFile("css/WebDefault_dataSubjectConfig.css");
        page.addScriptFile(VenderJSConfig.getEchartsOnline());
        page.addScriptFile("js/FrmAdvertContent.js");

        // PC adds its own stylesheet; phones drop the side menu instead.
        if (!this.isPhone()) {
            // pc 加上 pc.css
            page.addCssFile("css/WebDefault_dataSubjectConfig-pc.css");
        } else {
            // 移动端禁用菜单栏
            page.disableAside();
        }
        //获取广告信息
        String advertNo = this.getRequest().getParameter("advertNo");
        if (Utils.isEmpty(advertNo)) {
            return page.setMessage("广告编号不能为空！");
        }
        page.getHeader().addLeftMenu(String.format("FrmAdvertContent.modify?advertNo=%s", advertNo), "看板内容");
        // The head is downloaded only to check its type and, later, its body rows; a failed
        // download shows only the service message.
        ServiceSign svr = AdminServices.SvrAdvertContent.download.callLocal(this, DataRow.of("advert_no_", advertNo));
        if (svr.isFail()) {
            return page.setMessage(svr.message());
        }

        DataSet dataOut = svr.dataOut();
        AdvertContentHEntity.AdvertContentType type = dataOut.head().getEnum("type_", AdvertContentHEntity.AdvertContentType.class);
        if (type != AdvertContentHEntity.AdvertContentType.配置方案) {
            //非配置方案则跳转到修改页面
            return new RedirectPage(this, String.format("FrmAdvertContent.modify?advertNo=%s", advertNo));
        }
        //获取所有分类
        ServiceSign svr1 = AdminServices.SvrDataSubject.module.callRemote(new CenterToken(this));
        if (svr1.isFail(page::setMessage)) {
            return page;
        }
        DataSet moduleData = svr1.dataOut();
        //获取所有卡片
        ServiceSign svr2 = AdminServices.SvrDataCardBase.search.callRemote(new CenterToken(this), DataRow.of("used_", UsedEnum.使用中));
        if (svr2.isFail()) {
            return page.setMessage(svr2.message());
        }
        DataSet cardData = svr2.dataOut();

        //排除没有卡片的分类
        while (moduleData.fetch()) {
            if (!cardData.locate("module_", moduleData.getString("module_code_"))) {
                moduleData.delete();
            }
        }
        // Moves both cursors back to the first record after the locate and delete calls above
        // moved them.
        cardData.first();
        moduleData.first();
        //当前所停留分类编号
        String code = this.getRequest().getParameter("code");
        if (Utils.isEmpty(code) && !moduleData.eof()) {
            code = moduleData.getString("module_code_");
        }

        MenuList menuList = MenuList.create();

        //获取各分类数据项数量，不是数据元素的内容不计
        Map<String, Long> subjectNumMap = dataOut.records()
                .stream()
                .filter(row -> menuList.get(row.getString("content_")).isPresent())
                .collect(Collectors.groupingBy(row -> menuList
                        .get(row.getString("content_"))
                        .get().getModule_(), Collectors.counting()));

        UIForm form = new UIForm(page.getContent());
        form.setId("form");

        // Phone navigation: a horizontal module list plus an arrow link that opens the module
        // selector.
        if (this.isPhone()) {
            UIDiv navBar = new UIDiv(form).setCssClass("navBar");
            UIUl moduleList = new UIUl(navBar);
            UIUrl dialog = new UIUrl(navBar).setHref("javascript:showMenuSelect();");
            new UIImage(dialog).setSrc(ImageConfig.twoArrowDown());
            moduleList.setCssClass("moduleList");
            while (moduleData.fetch()) {
                String moduleCode = moduleData.getString("module_code_");
                UILi li = moduleList.addItem();
                li.setCssProperty("data-code", moduleData.getString("module_code_"));
                UIA moduleLink = new UIA(li);
                // Marks the current module's item so it can be styled as selected.
                if (code.equals(moduleCode)) {
                    li.setCssClass("selected");
                }

                UrlRecord url = new UrlRecord();
                url.setSite("FrmAdvertContent.dataSubjectConfig");
                url.putParam("code", moduleCode);
                url.putParam("advertNo", advertNo);
                moduleLink.setHref(url.getUrl());
                moduleLink.setCssProperty("title", moduleData.getString("module_name_"));

                new UIImage(moduleLink).setSrc(ObvoroOss.getCommonFile(moduleData.getString("module_icon_")));

                // Builds the count label: a count of 2 gives "(<em class='subjectNum'>2</em>)",
                // and a module with no count gives an empty em without parentheses.
                String text = "";
                Long subjectNum = subjectNumMap.get(moduleCode);
                if (subjectNum != null) {
                    text += "(";
                }
                text += String.format("<em class='subjectNum'>%s</em>", subjectNum != null ? subjectNum : "");
                if (subjectNum != null) {
                    text += ")";
                }

                new UISpan(moduleLink).setText(moduleData.getString("module_name_"));
                new UISpan(moduleLink).setText(text);
            }
        } else {
            // 添加工具栏
            UISheetModuleMenus moduleMenus = new UISheetModuleMenus(page.getToolBar());
            moduleMenus.setDataSet(moduleData);
            moduleMenus.setCode(code);
            // The supplier reads moduleData's current row when it is called, so each call yields
            // the link of whatever module row the cursor is on then.
            moduleMenus.setUrl(() -> {
                UrlRecord url = new UrlRecord();
                url.setSite("FrmAdvertContent.dataSubjectConfig");
                url.putParam("advertNo", advertNo);
                url.putParam("code", moduleData.getString("module_code_"));
                return url.getUrl();
            });
            moduleMenus.setSubjectNumMap(subjectNumMap);
        }
        //已选卡片
        Map<String, Integer> chose = new HashMap<>();
        UIDiv dataCardList = new UIDiv(form);
        dataCardList.setId("dataCardList");

        // locate only proves that one card of this module exists, so the loop restarts from the
        // first card and filters by module_ again.
        if (cardData.locate("module_", code)) {
            cardData.first();
            while (cardData.fetch()) {
                String menuCode = cardData.getString("code_");
                if (!code.equals(cardData.getString("module_"))) {
                    continue;
                }
                // When getIndustry() returns "YJ003", the card CardPlanMatter is left out.
                if ("YJ003".equals(this.getIndustry()) && "CardPlanMatter".equals(menuCode)) {
                    continue;
                }
                // 生成卡片内容
                VuiDataCardRuntime cardEnv = new VuiDataCardRuntime(this, page);
                cardEnv.setPageCode(String.format("%s.execute", menuCode));
                cardEnv.getCanvas().setOwner(dataCardList);
                // dataOut.locate searches the body rows' content_ for this card code.
                chose.put(menuCode, dataOut.locate("content_", menuCode) ? 1 : 2);
            }
        } else {
            new UINoData(dataCardList).setText("当前分类暂无数据元素");
        }

        // 已选卡片
        page.addScriptCode(html -> html.print("initCardCheckStatus(%s);", JsonTool.toJson(chose)));

        // subjectNum is null when the current module has no counted rows, and String.format then
        // prints the literal null into the script call.
        Long subjectNum = subjectNumMap.get(code);
        // dataOut.size() counts every body row of the head, including rows that subjectNumMap
        // skipped.
        page.addScriptCode(html -> html.print("initCheckUpdate('%s', %s, %s);", jsString(advertNo), dataOut.size(), subjectNum));
        return page;
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Receives the save that modify's button names: parses the data parameter as DataSet JSON,
     * sends its head to the modify service, and returns a JSON ResultMessage with result and
     * message.
     */
    public Object savaData() {
        ResultMessage rm = new ResultMessage();
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertContent.modify")) {
            String val = this.getRequest().getParameter("data");
            DataSet dataSet = new DataSet();
            dataSet.setJson(val);
            String advertNo = dataSet.head().getString("advert_no_");
            // Without advert_no_ in the head the service is not called and a false result is
            // returned.
            if (Utils.isEmpty(advertNo)) {
                rm.setResult(false);
                rm.setMessage("看板编号 不允许为空");
                return new JsonPage(this).setData(rm);
            }
            ServiceSign svr = AdminServices.SvrAdvertContent //
                    .modify.callLocal(this, dataSet.head());
            if (svr.isFail()) {
                rm.setResult(false);
                rm.setMessage(svr.dataOut().message());
            } else {
                rm.setResult(true);
                rm.setMessage("保存成功");
            }
            return new JsonPage(this).setData(rm);
        }
    }

    /**
     * Hands every function id to callDefault, which dispatches to the handlers above.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
