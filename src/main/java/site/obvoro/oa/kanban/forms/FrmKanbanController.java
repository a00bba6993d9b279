/*
 * Walks an administrator through binding a kanban device, identified by a scanned QR code, to a
 * kanban item and a user account in three requests. `execute` checks the caller and the
 * `deviceNo`, then lists active kanban items for the device type; each row links to `selectUser`
 * with `advertNo`, `deviceName` and `deviceNo`. `selectUser` searches users through a remote
 * service, and each row links to `bindToken` with the chosen `userCode` added. `bindToken` calls
 * `registerDevice` and redirects. Messages pass between these pages through per-user
 * `MemoryBuffer` entries named `msg`, each keyed by the page that will read them.
 */
package site.obvoro.oa.kanban.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.ExpendField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.vcl.UIForm;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.AdvertContentHEntity;
import site.obvoro.common.admin.entity.UserInfoEntity;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIHeader;

/**
 * The bean name matches the "kanban" prefix of the URLs this class builds for its own later steps;
 * prototype scope gives each lookup a fresh instance.
 */
@Component("kanban")
@Permission
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@Webform(module = "McKanban", name = "扫码设置看板", group = MenuGroupEnum.基本设置)
public class FrmKanbanController extends CustomForm {
    private static final Logger log = LoggerFactory.getLogger(FrmKanbanController.class);

    @Override
    public IPage execute() {
        String name = getRequest().getParameter("deviceName");
        String deviceNo = getRequest().getParameter("deviceNo");
        String deviceType = getRequest().getParameter("deviceType");
        // An `AtomicReference` is used because the value may be replaced below, and a reassigned
        // local String could not be captured by the row-URL lambda in the item grid.
        AtomicReference<String> deviceName = new AtomicReference<>(name);
        if (Utils.isEmpty(name)) {
            deviceName.set("未知设备");
        }
        // The message is stored under the "WebDefault" key so the page being redirected to can
        // read it from the same user's buffer.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "WebDefault")) {
            // The administrator check comes first, so a non-administrator gets the permission
            // message even when `deviceNo` is also missing.
            if (!isSuperUser()) {
                buff.setValue("msg", "仅企业管理员用户才能设置看板");
                return new RedirectPage(this, "WebDefault");
            }
            if (Utils.isEmpty(deviceNo)) {
                buff.setValue("msg", "二维码解析失败，deviceNo 为空");
                return new RedirectPage(this, "WebDefault");
            }
        }
        log.debug("解析二维码 deviceNo 为 {}", deviceNo);
        UICustomPage jspPage = new UICustomPage(this);
        // On phones the toolbar is hidden and a tap anywhere on a list item follows the link in
        // that item's right-hand span, which is the operation column's URL.
        if (getClient().isPhone()) {
            jspPage.addScriptCode((html) -> {
                html.println("hidePhoneToolBar();");
                html.print("$(\"#grid ol li\").on('click', function() {");
                html.print("location.href = $(this).closest('li').find('span.right a[href]').attr(\"href\");");
                html.print("});");
            });
        }
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("选择看板项目");
        // This buffer is keyed by this form's name and holds the one-shot message shown at the
        // bottom of this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmKanbanController")) {
            // Items are filtered by the device type from the request and by the active status
            // only.
            ServiceSign svr = AdminServices.SvrAdvertContent.search.callLocal(this,
                    DataRow.of("type_", deviceType, "status_", AdvertContentHEntity.AdvertContentStatus.生效中));
            // On failure the service message is set and the page is returned without a grid.
            if (svr.isFail(jspPage::setMessage))
                return jspPage;
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form");
            DataGrid grid = jspPage.createGrid(form, svr.dataOut());
            ItField it = new ItField(grid);
            AbstractField col1 = new StringField(grid, "看板名称", "advert_name_", 6).setShortName("");
            OperaField opera2 = new OperaField(grid, "操作", 2);
            opera2.setShortName("");
            opera2.setValue("选择");
            // Each row's link carries its own `advert_no_` plus the device number and the
            // already-defaulted device name, so `selectUser` and `bindToken` receive them as
            // request parameters.
            opera2.createUrl((ds, url) -> {
                url.setSite("kanban.selectUser")
                        .putParam("advertNo", ds.getString("advert_no_"))
                        .putParam("deviceName", deviceName.get())
                        .putParam("deviceNo", deviceNo);
            });

            // On phones the three fields are grouped into one list line; that line is the item the
            // tap script above binds to.
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera2);
            }

            // A non-empty message is shown once and then blanked, so reloading the page does not
            // repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Second step: lists users the kanban can log in as, each row linking to `bindToken` with the
     * parameters received from the first step plus the row's user code.
     */
    public IPage selectUser() throws ServiceExecuteException {
        String deviceNo = getRequest().getParameter("deviceNo");
        UICustomPage jspPage = new UICustomPage(this);
        if (getClient().isPhone()) {
            jspPage.addScriptCode((html) -> {
                html.println("hidePhoneToolBar();");
                html.print("$(\"#grid ol li\").on('click', function() {");
                html.print("location.href = $(this).closest('li').find('span.right a[href]').attr(\"href\");");
                html.print("});");
            });
        }
        UIHeader header = jspPage.getHeader();
        // The back link returns to the first step carrying only `deviceNo`.
        header.addLeftMenu(
                UrlRecord.builder("kanban").put("deviceNo", deviceNo).build().getUrl(),
                "选择看板项目");
        header.setPageTitle("选择授权用户(将以此用户登录看板)");

        // This buffer key is the one `bindToken` writes registration failures to, so those
        // messages appear here after its redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmKanbanController.selectUser")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            new StringField(search, "查询条件", "SearchText_").setAutofocus(true);
            new ExpendField(search, "其他条件", "other");
            new StringField(search.getExpender(), "载入笔数", "MaxRecord_").setRequired(true);
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            // `MaxRecord_` is set before `readAll`, so it acts as a default. `Enabled_` and
            // `SuperUser_` are set after it, so those two filters are sent to `listUsers` on every
            // search whatever `readAll` loaded.
            search.current().setValue("MaxRecord_", 500);
            search.readAll();
            search.current().setValue("Enabled_", UserInfoEntity.EnableEnum.启用);
            search.current().setValue("SuperUser_", false);

            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form");
            // Unlike the item search, which is called locally, the user list is fetched remotely
            // with a central token.
            ServiceSign svr = AdminServices.TAppUserInfo.listUsers.callRemote(new CenterToken(this),
                    search.current());
            // The message shown is taken from `dataOut()` rather than from the callback's
            // argument.
            if (svr.isFail((msg) -> jspPage.setMessage(svr.dataOut().message()))) {
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(form, svr.dataOut());
            ItField it = new ItField(grid);

            AbstractField select = new CustomField(grid, "选择", 2).setAlign("center").setShortName("");
            // The checkbox value is the escaped account code, so a code containing quotes or angle
            // brackets cannot break the input tag.
            select.createText((ds, html) -> {
                html.print("<input type=\"checkBox\"name=\"checkBoxName\"value=\"%s\"", HtmlWriter.escape(ds.getString("Code_")));
                html.print("/>");
            });

            new StringField(grid, "用户帐号", "Code_", 6).setAlign("center");
            StringField col1 = new StringField(grid, "用户名称", "Name_", 7);
            // The name is HTML-escaped, and an administrator icon is appended when the row's
            // `SuperUser_` flag is true.
            col1.setShortName("").createText((record, html) -> {
                html.print(HtmlWriter.escape(record.getString("Name_")));
                if (record.getBoolean("SuperUser_")) {
                    html.print(
                            "<img src='%s' width=\"23\" height=\"23\" title=\"系统管理员\" style=\"vertical-align:middle\">",
                            ImageConfig.ADMIN());

                }
            });

            OperaField opera = new OperaField(grid);
            opera.setValue("选择").setShortName("");
            // `advertNo` and `deviceName` are forwarded unchanged from the current request, while
            // `userCode` comes from the clicked row.
            opera.createUrl((record, url) -> {
                url.setSite("kanban.bindToken")
                        .putParam("advertNo", getRequest().getParameter("advertNo"))
                        .putParam("deviceNo", deviceNo)
                        .putParam("deviceName", getRequest().getParameter("deviceName"))
                        .putParam("userCode", record.getString("Code_"));
            });

            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera);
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
     * Final step: registers the device for the chosen user and kanban item, then redirects
     * according to the outcome.
     */
    public IPage bindToken() {
        String advertNo = getRequest().getParameter("advertNo");
        String userCode = getRequest().getParameter("userCode");
        String deviceNo = getRequest().getParameter("deviceNo");
        String deviceName = getRequest().getParameter("deviceName");
        // Two buffers are opened so a success message goes to the device edit page's buffer and a
        // failure message goes to `selectUser`'s buffer; each target page then shows its own
        // message.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAdvertDevice.modify");
             MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                     "FrmKanbanController.selectUser")) {
            ServiceSign registerDeviceSvr =
                    AdminServices.SvrAdvertContent.registerDevice.callLocal(this, DataRow.of(
                            "user_code_", userCode,
                            "device_no_", deviceNo,
                            "device_name_", deviceName,
                            "advert_no_", advertNo));
            if (registerDeviceSvr.isFail((msg) ->
                    buff1.setValue("msg", msg))) {
                // On failure the redirect repeats the three parameters so the user list can be
                // rebuilt and the message read there.
                return new RedirectPage(this, "kanban.selectUser").put("advertNo", advertNo).put("deviceNo", deviceNo)
                        .put("deviceName", deviceName);
            }
            buff.setValue("msg", "操作成功，请重启看板设备！");
            // On success only `deviceNo` is passed to the device edit page, along with the restart
            // notice stored above.
            return new RedirectPage(this, "FrmAdvertDevice.modify").put("deviceNo", deviceNo);
        }
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
