/*
 * Web form for kanban devices. The entry page reads search filters, calls the device search
 * service and lists the results, as a card chunk on phones and a grid elsewhere. The append and
 * modify pages build a vertical form. Once the form is read back with submitted values, they pass
 * the current row to the matching device service. modify keeps a success message in a per-user
 * memory buffer, then redirects to itself, so the message appears once on the following load. The
 * form's _call hands each function id to the base class's default dispatch.
 */
package site.obvoro.oa.kanban.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.io.IOException;

import org.apache.commons.fileupload.FileUploadException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

/**
 * 看板设备管理
 *
 */
@Webform(module = "McKanban", name = "看板设备管理", group = MenuGroupEnum.基本设置)
@Component
@Permission("users")
@Scope("prototype")
public class FrmAdvertDevice extends CustomForm {

    /**
     * Builds the device list page, with a help line and a link to content maintenance in the
     * toolbar.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("看板设备管理");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("看板设备管理");
        
        UISheetUrl section1 = new UISheetUrl(toolbar);
        section1.addUrl().setName("看板内容维护").setSite("FrmAdvertContent");

        // Holds this user's state for the list page; it is closed in the finally block on every
        // path, including early returns.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertDevice");
        try {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).action("FrmAdvertDevice").dataRow(new DataRow()).strict(false);
            SsrFormStyleDefault style = search.defaultStyle();

            // Phones start with the extra filters hidden under the mobile template. Other clients
            // switch to 选择显示 and the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }

            // The location filter is wrapped with the custom search button, so it stays the
            // primary visible field.
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style.getString("所在区域", "location_").placeholder("请输入所在区域")));
            search.addBlock(style.getString("设备名称", "device_name_").placeholder("请输入设备名称")).display(display);
            search.addBlock(style.getNumber("状态", "status_").toList(UsedEnum.values())).display(display);
            // status_ is set to the in-use ordinal before the request is read, so it acts as the
            // default filter.
            search.dataRow().setValue("status_", UsedEnum.使用中.ordinal());

            search.loadConfig(this);
            // Order matters: the saved config and then the request values are loaded before
            // search.dataRow() is passed to the service.
            search.readAll(getRequest(), "submit");

            // On failure the page shows only the service message, with no list.
            ServiceSign svr = AdminServices.SvrAdvertDevice.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }

            DataSet dataOut = svr.dataOut();
            //非PC端
            if (this.getClient().isPhone()) {
                // Phone layout: each record becomes a chunk of blocks reading from dataOut. The
                // lambdas run per row, so they read the current row's device_no_ and advert_no_.
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString2("所在区域", "location_").hideTitle(true));
                // The operation slot links each card to this form's modify page with that row's
                // device number.
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmAdvertDevice.modify");
                    url.putParam("deviceNo", dataOut.getString("device_no_"));
                    return url.getUrl();
                }));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                // Shows the name with the last six characters of the device number. "DEV0012345"
                // (10 chars) becomes substring(4, 10) = "012345", giving "name (012345)". Numbers
                // of six characters or fewer are shown whole.
                block2.slot0(chunkCommonStyle.getCustomRowString("设备名称", "device_name_", () -> {
                    String deviceNo = dataOut.getString("device_no_");
                    if (deviceNo.length() > 6) {
                        deviceNo = deviceNo.substring(deviceNo.length() - 6, deviceNo.length());
                    }
                    return String.format("%s (%s)", dataOut.getString("device_name_"), deviceNo);
                }));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                // The content name links to FrmAdvertContent.modify for that advert_no_, opened in
                // the FrmAdvertContent target.
                block3.slot0(chunkStyle.getRowString2("看板内容", "advert_name_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmAdvertContent.modify").putParam("advertNo", dataOut.getString("advert_no_"))
                            .setTarget("FrmAdvertContent");
                    return url.getUrl();
                }));

                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(chunkStyle.getRowNumber("缩放比例", "scale_"));
                block4.slot1(chunkStyle.getRowNumber("状态", "status_").toList(UsedEnum.values()));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString2("最近启动", "last_boot_time_"));
            } else {
                // Grid layout for non-phone clients, with the same columns as the phone cards.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr.dataOut());
                new ItField(grid);
                StringField col1 = new StringField(grid, "所在区域", "location_", 6);
                col1.setShortName("");
                StringField col2 = new StringField(grid, "设备名称", "device_name_", 6);
                // Same six-character trim of device_no_ as the phone card, printed into the cell.
                col2.createText((record, html) -> {
                    String deviceNo = record.getString("device_no_");
                    if (deviceNo.length() > 6) {
                        deviceNo = deviceNo.substring(deviceNo.length() - 6, deviceNo.length());
                    }
                    html.print("%s (%s)", record.getString("device_name_"), deviceNo);
                });

                StringField col3 = new StringField(grid, "看板内容", "advert_name_", 6);
                col3.createUrl((record, url) -> {
                    url.setTitle(record.getString("advert_name_"))
                            .setSite("FrmAdvertContent.modify")
                            .putParam("advertNo", record.getString("advert_no_"))
                            .setTarget("FrmAdvertContent");
                });
                new DoubleField(grid, "缩放比例", "scale_", 3);

                RadioField col5 = new RadioField(grid, "状态", "status_", 4);
                col5.add(UsedEnum.values());
                col5.setAlign("center");

                new DateTimeField(grid, "最近启动", "last_boot_time_", 6);

                OperaField opera2 = new OperaField(grid, "操作", 2);
                opera2.setShortName("");
                // The operation column links each row to this form's modify page by device_no_.
                opera2.createUrl((ds, url) -> {
                    url.setSite("FrmAdvertDevice.modify");
                    url.putParam("deviceNo", ds.getString("device_no_"));
                });

                // The grid's extra output line for a record is shown only when its remark_ is
                // non-empty.
                grid.setBeforeOutput(line -> {
                    line.setVisible(!"".equals(line.dataSet().getString("remark_")));
                });
            }

            // 显示消息
            String msg = jspPage.getValue(buff, "msg");
            // The message is shown once and then cleared, so a reload does not repeat it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        } finally {
            buff.close();
        }
    }

    /**
     * 新增看板设备
     */
    public IPage append() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmAdvertDevice", "看板设备管理");
        header.setPageTitle("新增看板设备");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("新增看板设备");

        UIFormVertical form = jspPage.createForm();
        form.setId("form");
        UIFooter footer = jspPage.getFooter();

        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

        new StringField(form, "设备编号", "device_no_");
        new StringField(form, "设备名称", "device_name_");
        new StringField(form, "所在区域", "location_");
        new OptionField(form, "状态", "status_").copyValues(UsedEnum.values());
        // New devices default to the in-use status.
        form.current().setValue("status_", UsedEnum.使用中.ordinal());
        // Content is required and read-only, so it can only be filled through the
        // showAdvertContentDialog picker.
        CodeNameField fdAdvertNo = new CodeNameField(form, "看板内容", "advert_no_");
        fdAdvertNo.setRequired(true);
        fdAdvertNo.setReadonly(true);
        fdAdvertNo.setPlaceholder("请点击获取看板内容");
        fdAdvertNo.setDialog("showAdvertContentDialog");

        new TextAreaField(form, "备注", "remark_");

        // readAll returning something non-empty marks a submit. A first visit just renders the
        // empty form.
        if (!Utils.isEmpty(form.readAll())) {
            ServiceSign svr = AdminServices.SvrAdvertDevice.append.callLocal(this, form.current());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            jspPage.setMessage("新增成功");
        }
        return jspPage;
    }

    /**
     * Shows one device, located by the deviceNo request parameter, and handles save and unbind
     * from the same form.
     */
    public IPage modify() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmAdvertDevice", "看板设备管理");
        header.setPageTitle("看板设备详情");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        // The scale range is stated in help text and a placeholder only; this method does not
        // check it.
        section.addLine("缩放比例的区间是 0 < x <= 1");

        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmAdvertDevice.modify");
        try {
            String deviceNo = getRequest().getParameter("deviceNo");
            // Stops when deviceNo is missing or empty; the buffer is still closed by the finally
            // block.
            if (Utils.isEmpty(deviceNo)) {
                jspPage.setMessage("设备编号 不允许为空");
                return jspPage;
            }

            // Loads the stored device and uses its current row as the form record, so fields open
            // with saved values.
            ServiceSign downloadSign = AdminServices.SvrAdvertDevice.download.callLocal(this,DataRow.of("device_no_", deviceNo));
            if (downloadSign.isFail()) {
                jspPage.setMessage(downloadSign.dataOut().message());
                return jspPage;
            }

            UIFormVertical form = jspPage.createForm();
            form.setId("form");
            form.setRecord(downloadSign.dataOut().current());

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
            // Both buttons submit the same form; the second argument tells save and unbind apart.
            footer.addButton("解绑", String.format("javascript:submitForm('%s','unbind')", form.getId()));

            StringField fdDeviceNo = new StringField(form, "设备编号", "device_no_");
            fdDeviceNo.setReadonly(true);
            new StringField(form, "设备名称", "device_name_");
            StringField fdToken = new StringField(form, "授权Token", "bind_token_");
            // The bind token can be edited only on non-phone clients.
            fdToken.setReadonly(this.isPhone());
            new DoubleField(form, "缩放比例", "scale_").setPlaceholder("缩放比例的区间是 0 < x <= 1");
            new StringField(form, "所在区域", "location_");
            new OptionField(form, "状态", "status_").copyValues(UsedEnum.values());
            CodeNameField fdAdvertNo = new CodeNameField(form, "看板内容", "advert_no_");
            fdAdvertNo.setRequired(true);
            fdAdvertNo.setReadonly(true);
            fdAdvertNo.setPlaceholder("请点击获取看板内容");
            fdAdvertNo.setDialog("showAdvertContentDialog");

            new StringField(form, "最近启动", "last_boot_time_").setReadonly(true);
            new TextAreaField(form, "备注", "remark_");

            if (!Utils.isEmpty(form.readAll())) {
                DataRow headIn = form.current();
                String opera = getRequest().getParameter("opera");
                // Unbinding is a modify call with bind_token_ and advert_no_ blanked. Every other
                // submit sends the row as edited.
                if ("unbind".equals(opera)) {
                    headIn.setValue("bind_token_", "");
                    headIn.setValue("advert_no_", "");
                }
                ServiceSign svr = AdminServices.SvrAdvertDevice.modify.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                // The message is stored in the buffer because the redirect starts a new request.
                // The reloaded page shows it through the block below.
                buff.setValue("msg", "操作成功");
                // Redirects to the modify page for the saved device_no_, so a browser refresh does
                // not resubmit the form.
                return new RedirectPage(this, "FrmAdvertDevice.modify").put("deviceNo", headIn.getString("device_no_"));
            }

            // 显示消息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        } finally {
            buff.close();
        }
        return jspPage;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
