package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a div element. */
public class UIDiv extends UIComponent {

    public UIDiv(UIComponent owner) {
        super(owner);
        rootLabel = "div";
    }
}
