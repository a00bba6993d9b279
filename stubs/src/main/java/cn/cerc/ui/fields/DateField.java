package cn.cerc.ui.fields;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a date field, shown as yyyy-MM-dd. */
public class DateField extends AbstractField {

    public DateField(UIComponent owner, String name, String field) {
        this(owner, name, field, 0);
    }

    public DateField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    @Override
    protected String getText(DataSet dataSet) {
        return dataSet.current().hasValue(getField()) ? dataSet.current().getFastDate(getField()).getDate() : "";
    }
}
