/*
 * Kanban playback form. The entry page only shows a help line and links to device and content
 * maintenance. getPlayList returns the playlist as JSON for the requesting client. That client's
 * id is used as the device number for the play-list service, and the service outcome is wrapped in
 * a ResultMessage.
 */
package site.obvoro.oa.kanban.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.page.ResultMessage;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * 看板播放
 *
 */
@Webform(module = "McKanban", name = "看板播放管理", group = MenuGroupEnum.日常操作)
@Component
@Permission("users")
@Scope("prototype")
public class FrmAdvertPlay extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("看板播放管理");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("在此进行看板播放，请全屏运行");

        UISheetUrl section1 = new UISheetUrl(toolbar);
        section1.addUrl().setName("看板设备维护").setSite("FrmAdvertDevice");
        section1.addUrl().setName("看板内容维护").setSite("FrmAdvertContent");

        return jspPage;
    }

    /**
     * 获取看板播放列表
     */
    public IPage getPlayList() {
        JsonPage jsonPage = new JsonPage(this);
        ResultMessage rm = new ResultMessage();

        // Takes the device number from the calling client's id, so a device can fetch only its own
        // list.
        String deviceId = this.getClient().getId();
        DataRow headIn = new DataRow();
        headIn.setValue("device_no_", deviceId);

        ServiceSign svr = AdminServices.SvrAdvertDevice.getPlayList.callLocal(this, headIn);
        // A failed call still returns a JSON page, with result false and the service message and
        // no data.
        if (svr.isFail()) {
            rm.setResult(false);
            rm.setMessage(svr.dataOut().message());
            jsonPage.setData(rm);
            return jsonPage;
        }

        rm.setResult(true);
        // On success the service output is placed as JSON in the message's data, with result true.
        rm.setData(svr.dataOut().json());
        jsonPage.setData(rm);

        return jsonPage;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
