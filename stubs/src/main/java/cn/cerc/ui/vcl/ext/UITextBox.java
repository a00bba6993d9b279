package cn.cerc.ui.vcl.ext;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: an input element of a type (text, file, ...). */
public class UITextBox extends UIComponent {

    public UITextBox(UIComponent owner) {
        super(owner);
        setCssProperty("type", "text");
    }

    public UITextBox setType(String type) {
        return setCssProperty("type", type);
    }

    public UITextBox setName(String name) {
        return setCssProperty("name", name);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<input");
        outputProperties(html);
        html.print("/>");
    }
}
