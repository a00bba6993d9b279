package site.obvoro.common.ui.parts;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** A toolbar section with a caption, its parts one a line (such as the totals of a bill). */
public class UISheetLine extends UIComponent {
    private String caption = "";

    public UISheetLine(UIComponent owner) {
        super(owner);
    }

    public UISheetLine setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<section class=\"sheetLine\"><div class=\"caption\">%s</div><ul>", HtmlWriter.escape(caption));
        for (UIComponent item : getComponents()) {
            html.print("<li>");
            item.output(html);
            html.print("</li>");
        }
        html.print("</ul></section>");
    }
}
