/*
 * Holds link records and writes them as a captioned toolbar section. addUrl() adds a record first
 * and returns it, and the caller fills that same object afterwards. Each record becomes one list
 * item.
 */
package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

/** A toolbar section of links to related pages. */
public class UISheetUrl extends UIComponent {
    private final List<UrlRecord> urls = new ArrayList<>();
    /**
     * The default caption; UISheetExportUrl replaces it in its constructor.
     */
    private String caption = "相关操作";

    public UISheetUrl(UIComponent owner) {
        super(owner);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Each call adds one entry at once, in call order, whether or not the caller fills it.
     */
    public UrlRecord addUrl() {
        UrlRecord url = new UrlRecord();
        urls.add(url);
        return url;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<section class=\"sheetUrl\"><div class=\"caption\">%s</div><ul>", HtmlWriter.escape(caption));
        for (UrlRecord url : urls) {
            html.print("<li><a href=\"%s\"", HtmlWriter.escape(url.getUrl()));
            // The id and target attributes appear only when set; the href and link text are always
            // written, escaped.
            if (url.getId() != null)
                html.print(" id=\"%s\"", HtmlWriter.escape(url.getId()));
            if (url.getTarget() != null)
                html.print(" target=\"%s\"", HtmlWriter.escape(url.getTarget()));
            html.print(">%s</a></li>", HtmlWriter.escape(url.getName()));
        }
        html.print("</ul></section>");
    }
}
