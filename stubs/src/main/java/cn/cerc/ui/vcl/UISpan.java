package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a span element with its text (HTML, written as it is). */
public class UISpan extends UIComponent {
    private String text = "";

    public UISpan(UIComponent owner) {
        super(owner);
        rootLabel = "span";
    }

    public UISpan setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected void outputContent(HtmlWriter html) {
        html.print(text);
        super.outputContent(html);
    }
}
