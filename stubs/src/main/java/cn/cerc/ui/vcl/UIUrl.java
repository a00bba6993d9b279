package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

/** Stand-in for the cn.cerc framework: a link with its text, to a site and its parameters or to an href. */
public class UIUrl extends UIComponent {
    private final UrlRecord url = new UrlRecord();
    private String href;
    private String text = "";

    public UIUrl(UIComponent owner) {
        super(owner);
        rootLabel = "a";
    }

    public UIUrl setText(String text) {
        this.text = text;
        return this;
    }

    public UIUrl setSite(String site) {
        url.setSite(site);
        return this;
    }

    public UIUrl putParam(String key, String value) {
        url.putParam(key, value);
        return this;
    }

    public UIUrl setHref(String href) {
        this.href = href;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        setCssProperty("href", href != null ? href : url.getUrl());
        super.output(html);
    }

    @Override
    protected void outputContent(HtmlWriter html) {
        html.print(text);
        super.outputContent(html);
    }
}
