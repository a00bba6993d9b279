package site.obvoro.common.ui.parts;

import cn.cerc.ui.core.UIComponent;

/** A toolbar section of links that download the page's data as a file. */
public class UISheetExportUrl extends UISheetUrl {

    public UISheetExportUrl(UIComponent owner) {
        super(owner);
        setCaption("导出数据");
    }
}
