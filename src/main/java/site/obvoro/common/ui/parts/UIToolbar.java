package site.obvoro.common.ui.parts;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** The side bar of a page: its sections (help, links, module menus) in order. */
public class UIToolbar extends UIComponent {
    private UISheetHelp sheetHelp;

    public UIToolbar() {
        super(null);
    }

    /** The toolbar's own help section, made on first use. */
    public UISheetHelp getSheetHelp() {
        if (sheetHelp == null)
            sheetHelp = new UISheetHelp(this);
        return sheetHelp;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<aside id=\"toolbar\">");
        outputContent(html);
        html.print("</aside>");
    }
}
