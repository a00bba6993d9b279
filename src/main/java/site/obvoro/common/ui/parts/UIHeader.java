/*
 * Writes the page header as a breadcrumb. A fixed home link comes first, then each added menu link
 * in the order added, then the escaped title as plain text.
 */
package site.obvoro.common.ui.parts;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** The top of a page: the links back (home first, then the left menus) and the page's title. */
public class UIHeader extends UIComponent {
    /**
     * Keyed by url. Adding the same url again keeps its first position but takes the later name.
     */
    private final Map<String, String> leftMenus = new LinkedHashMap<>();
    private String pageTitle = "";

    public UIHeader() {
        super(null);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void addLeftMenu(String url, String name) {
        leftMenus.put(url, name);
    }

    @Override
    public void output(HtmlWriter html) {
        // The home link is written even with no menus and no title.
        html.print("<header><a href=\"WebDefault\">首页</a>");
        for (Map.Entry<String, String> item : leftMenus.entrySet())
            html.print(" › <a href=\"%s\">%s</a>", HtmlWriter.escape(item.getKey()), HtmlWriter.escape(item.getValue()));
        // An empty title still writes a separator followed by an empty span.
        html.print(" › <span>%s</span></header>", HtmlWriter.escape(pageTitle));
    }
}
