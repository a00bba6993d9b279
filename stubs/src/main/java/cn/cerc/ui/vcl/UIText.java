package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a piece of text (HTML, written as it is). */
public class UIText extends UIComponent {
    private String text = "";

    public UIText(UIComponent owner) {
        super(owner);
    }

    public UIText setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected void outputContent(HtmlWriter html) {
        html.print(text);
        super.outputContent(html);
    }
}
