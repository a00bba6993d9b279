package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a text field. */
public class StringField extends AbstractField {

    public StringField(UIComponent owner, String name, String field) {
        this(owner, name, field, 0);
    }

    public StringField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }
}
