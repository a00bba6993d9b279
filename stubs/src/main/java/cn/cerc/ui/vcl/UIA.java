package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: an a element around its parts. */
public class UIA extends UIComponent {

    public UIA(UIComponent owner) {
        super(owner);
        rootLabel = "a";
    }

    public UIA setHref(String href) {
        return setCssProperty("href", href);
    }
}
