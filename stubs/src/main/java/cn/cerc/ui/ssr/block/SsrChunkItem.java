package cn.cerc.ui.ssr.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;

/**
 * Stand-in for the cn.cerc framework: what one slot of a phone card (VuiChunk) shows for the
 * record being drawn: a field with its title, the record number (with a checkbox named as the
 * title), a link, or HTML (html) or text (text) that a supplier gives at that moment.
 */
public class SsrChunkItem {
    private final String title;
    private final String field;
    private boolean hideTitle;
    private Supplier<String> url;
    private Supplier<String> html;
    private Supplier<String> text;
    private final List<String> items = new ArrayList<>();
    private String kind = "field";

    public SsrChunkItem(String title, String field) {
        this.title = title;
        this.field = field;
    }

    public String field() {
        return field;
    }

    SsrChunkItem kind(String kind) {
        this.kind = kind;
        return this;
    }

    public SsrChunkItem hideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public SsrChunkItem url(Supplier<String> url) {
        this.url = url;
        return this;
    }

    public SsrChunkItem html(Supplier<String> html) {
        this.html = html;
        return this;
    }

    public SsrChunkItem text(Supplier<String> text) {
        this.text = text;
        return this;
    }

    /** The names that the stored numbers 0, 1, ... show as. */
    public SsrChunkItem toList(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.add(item.name());
        return this;
    }

    public SsrChunkItem toList(String... values) {
        items.addAll(List.of(values));
        return this;
    }

    void output(HtmlWriter out, DataSet dataSet) {
        if ("checkbox".equals(kind)) {
            out.print("<input type=\"checkbox\" name=\"%s\" value=\"%s\"/><span class=\"it\">%s</span>",
                    HtmlWriter.escape(title), HtmlWriter.escape(dataSet.getString(field)), dataSet.recNo());
            return;
        }
        if ("it".equals(kind)) {
            out.print("<span class=\"it\">%s</span>", dataSet.recNo());
            return;
        }
        if ("opera".equals(kind)) {
            out.print("<a class=\"opera\" href=\"%s\">修改</a>", HtmlWriter.escape(url.get()));
            return;
        }
        if (html != null) {
            out.print(html.get());
            return;
        }
        String value = text != null ? text.get() : dataSet.getString(field);
        int index = dataSet.getInt(field);
        if (!items.isEmpty() && !value.isEmpty() && index >= 0 && index < items.size())
            value = items.get(index);
        if (!hideTitle && !title.isEmpty())
            out.print("<label>%s：</label>", HtmlWriter.escape(title));
        if (url != null)
            out.print("<a href=\"%s\">%s</a>", HtmlWriter.escape(url.get()), HtmlWriter.escape(value));
        else
            out.print("<span>%s</span>", HtmlWriter.escape(value));
    }
}
