package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: an li element. */
public class UILi extends UIComponent {

    public UILi(UIComponent owner) {
        super(owner);
        rootLabel = "li";
    }
}
