package site.obvoro.common.ui.parts;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIForm;

/** A form whose fields stand one under another, each label above its input. */
public class UIFormVertical extends UIForm {

    public UIFormVertical(UIComponent owner) {
        super(owner);
        setCssClass("formVertical");
    }

    @Override
    protected void outputContent(HtmlWriter html) {
        html.print("<ul>");
        super.outputContent(html);
        html.print("</ul>");
    }
}
