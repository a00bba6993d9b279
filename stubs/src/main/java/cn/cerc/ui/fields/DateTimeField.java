package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a date-and-time field. */
public class DateTimeField extends AbstractField {

    public DateTimeField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }
}
