package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a box that groups its parts (a fieldset). */
public class UIGroupBox extends UIComponent {

    public UIGroupBox(UIComponent owner) {
        super(owner);
        rootLabel = "fieldset";
    }
}
