package cn.cerc.ui.fields;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a field whose stored number (0, 1, ...) shows as the item's name. */
public class RadioField extends AbstractField {
    private final List<String> items = new ArrayList<>();

    public RadioField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public RadioField add(Enum<?>[] values) {
        for (Enum<?> item : values)
            items.add(item.name());
        return this;
    }

    public RadioField add(String... values) {
        items.addAll(List.of(values));
        return this;
    }

    /** In a form: a radio button an item (disabled when read-only). */
    @Override
    protected void outputInput(HtmlWriter html, String value) {
        for (int i = 0; i < items.size(); i++)
            html.print("<label><input type=\"radio\" name=\"%s\" value=\"%s\"%s%s/>%s</label>", getField(), i,
                    String.valueOf(i).equals(value) ? " checked" : "", isReadonly() ? " disabled" : "",
                    HtmlWriter.escape(items.get(i)));
    }

    @Override
    protected String getText(DataSet dataSet) {
        String value = super.getText(dataSet);
        int index = dataSet.current().getInt(getField());
        return !value.isEmpty() && index >= 0 && index < items.size() ? items.get(index) : value;
    }
}
