package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: an img element (it has no content). */
public class UIImage extends UIComponent {

    public UIImage(UIComponent owner) {
        super(owner);
        rootLabel = "img";
    }

    public UIImage setSrc(String src) {
        return setCssProperty("src", src);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<img");
        outputProperties(html);
        html.print("/>");
    }
}
