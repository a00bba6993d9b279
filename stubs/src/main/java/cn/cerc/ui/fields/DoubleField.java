package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a number field. */
public class DoubleField extends AbstractField {

    public DoubleField(UIComponent owner, String name, String field) {
        this(owner, name, field, 0);
    }

    public DoubleField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
        setAlign("right");
    }
}
