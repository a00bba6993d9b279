package cn.cerc.ui.ssr.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.ViewDisplay;

/**
 * Stand-in for the cn.cerc framework: one condition of a search form (VuiForm): its title and
 * field, typed in or chosen from a list, how it shows (ViewDisplay), and whether the search button
 * stands beside it. A search text may carry the field of the most records to show (maxRecord); a
 * dialog is the page's function that chooses the value and the function that takes the choice.
 */
public class SsrFormBlock {
    private final String title;
    private String field;
    private final Map<String, String> items = new LinkedHashMap<>();
    private boolean mapped;
    private boolean autofocus;
    private String maxRecord;
    private String[] dialog;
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

    public SsrFormBlock field(String field) {
        this.field = field;
        return this;
    }

    /** Its field, and the field of the most records when it has one. */
    public List<String> fields() {
        return maxRecord == null ? List.of(field) : List.of(field, maxRecord);
    }

    public SsrFormBlock autofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    public SsrFormBlock maxRecord(String maxRecord) {
        this.maxRecord = maxRecord;
        return this;
    }

    /** The choices, by their keys, all of them (no empty choice is added). */
    public SsrFormBlock toMap(Map<String, String> values) {
        items.putAll(values);
        mapped = true;
        return this;
    }

    public SsrFormBlock toMap(String key, String value) {
        return toMap(Map.of(key, value));
    }

    public SsrFormBlock dialog(String[] dialog) {
        this.dialog = dialog;
        return this;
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
            html.print(autofocus ? " autofocus/>" : "/>");
            if (maxRecord != null)
                html.print("<label for=\"%s\">笔数</label><input type=\"number\" id=\"%1$s\" name=\"%1$s\" value=\"%s\"/>",
                        maxRecord, HtmlWriter.escape(dataRow.getString(maxRecord)));
        } else {
            html.print("<select id=\"%s\" name=\"%1$s\">%s", field, mapped ? "" : "<option value=\"\">全部</option>");
            for (Map.Entry<String, String> item : items.entrySet())
                html.print("<option value=\"%s\"%s>%s</option>", item.getKey(), item.getKey().equals(value) ? " selected" : "",
                        HtmlWriter.escape(item.getValue()));
            html.print("</select>");
        }
        if (dialog != null)
            html.print("<a class=\"dialog\" href=\"javascript:%s('%s', '%s')\">…</a>", dialog[0], field, dialog[1]);
        if (searchButton)
            html.print("<button type=\"submit\" name=\"submit\" value=\"search\">查询</button>");
        html.print("</div>");
    }
}
