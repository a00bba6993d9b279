package cn.cerc.ui.fields;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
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

    @Override
    protected String getText(DataSet dataSet) {
        String value = super.getText(dataSet);
        int index = dataSet.current().getInt(getField());
        return !value.isEmpty() && index >= 0 && index < items.size() ? items.get(index) : value;
    }
}
