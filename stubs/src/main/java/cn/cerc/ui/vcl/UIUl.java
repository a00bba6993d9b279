package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a ul element and its items. */
public class UIUl extends UIComponent {

    public UIUl(UIComponent owner) {
        super(owner);
        rootLabel = "ul";
    }

    public UILi addItem() {
        return new UILi(this);
    }
}
