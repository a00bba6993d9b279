package cn.cerc.ui.ssr.form;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.ViewDisplay;

/**
 * Stand-in for the cn.cerc framework: one condition of a search form (VuiForm): its title and
 * field, typed in or chosen from a list, how it shows (ViewDisplay), and whether the search button
 * stands beside it.
 */
public class SsrFormBlock {
    private final String title;
    private final String field;
    private final Map<String, String> items = new LinkedHashMap<>();
    private String placeholder;
    private boolean searchButton;
    private int display = ViewDisplay.默认显示.ordinal();

    public SsrFormBlock(String title, String field) {
        this.title = title;
        this.field = field;
    }

    public String title() {
        return title;
    }

    public String field() {
        return field;
    }

    public SsrFormBlock placeholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** The choices, keyed by their ordinal. */
    public SsrFormBlock toList(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), item.name());
        return this;
    }

    public SsrFormBlock searchButton(boolean searchButton) {
        this.searchButton = searchButton;
        return this;
    }

    /** A ViewDisplay ordinal. */
    public SsrFormBlock display(int display) {
        this.display = display;
        return this;
    }

    public int display() {
        return display;
    }

    void output(HtmlWriter html, DataRow dataRow) {
        String value = dataRow.getString(field);
        html.print("<div class=\"block\"><label for=\"%s\">%s</label>", field, HtmlWriter.escape(title));
        if (items.isEmpty()) {
            html.print("<input type=\"text\" id=\"%s\" name=\"%1$s\" value=\"%s\"", field, HtmlWriter.escape(value));
            if (placeholder != null)
                html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
            html.print("/>");
        } else {
            html.print("<select id=\"%s\" name=\"%1$s\"><option value=\"\">全部</option>", field);
            for (Map.Entry<String, String> item : items.entrySet())
                html.print("<option value=\"%s\"%s>%s</option>", item.getKey(), item.getKey().equals(value) ? " selected" : "",
                        HtmlWriter.escape(item.getValue()));
            html.print("</select>");
        }
        if (searchButton)
            html.print("<button type=\"submit\" name=\"submit\" value=\"search\">查询</button>");
        html.print("</div>");
    }
}
