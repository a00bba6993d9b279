/*
 * Collects help lines and writes them as a captioned list section for the toolbar.
 */
package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** A toolbar section of help lines (HTML, written as they are). */
public class UISheetHelp extends UIComponent {
    /**
     * Kept in insertion order, which for PageHelp is the order of lines in the help file.
     */
    private final List<String> lines = new ArrayList<>();
    private String caption = "操作提示";

    public UISheetHelp(UIComponent owner) {
        super(owner);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public UISheetHelp addLine(String line) {
        lines.add(line);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<section class=\"sheetHelp\"><div class=\"caption\">%s</div><ul>", HtmlWriter.escape(caption));
        // Only the caption is escaped. A section with no lines still writes its caption and an
        // empty list.
        for (String line : lines)
            html.print("<li>%s</li>", line);
        html.print("</ul></section>");
    }
}
