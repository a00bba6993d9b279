package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a column whose cell createText writes. */
public class CustomField extends AbstractField {

    public CustomField(UIComponent owner, String name, int width) {
        super(owner, name, null, width);
    }
}
