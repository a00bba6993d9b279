package cn.cerc.mis.core;

import java.io.IOException;

import cn.cerc.ui.core.UrlRecord;

/** Stand-in for the cn.cerc framework: sends the browser on to another page (relative to this one). */
public class RedirectPage implements IPage {
    private final IForm form;
    private final UrlRecord url = new UrlRecord();

    public RedirectPage(IForm form, String url) {
        this.form = form;
        this.url.setSite(url);
    }

    public RedirectPage put(String key, String value) {
        url.putParam(key, value);
        return this;
    }

    @Override
    public String execute() throws IOException {
        form.getResponse().sendRedirect(url.getUrl());
        return null;
    }
}
