package cn.cerc.ui.fields;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a field chosen from a list (a select). */
public class OptionField extends AbstractField {
    private final Map<String, String> items = new LinkedHashMap<>();

    public OptionField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    public OptionField put(String key, String value) {
        items.put(key, value);
        return this;
    }

    /** The items keyed by their ordinal. */
    public OptionField copyValues(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.put(String.valueOf(item.ordinal()), item.name());
        return this;
    }

    public OptionField copyValues(Map<String, String> values) {
        items.putAll(values);
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html, String value) {
        html.print("<select id=\"%s\" name=\"%1$s\"", getField());
        outputAttributes(html);
        html.print(">");
        for (Map.Entry<String, String> item : items.entrySet())
            html.print("<option value=\"%s\"%s>%s</option>", HtmlWriter.escape(item.getKey()),
                    item.getKey().equals(value) ? " selected" : "", HtmlWriter.escape(item.getValue()));
        html.print("</select>");
    }
}
