package site.obvoro.common.ui;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** The note shown where a list has nothing to show. */
public class UINoData extends UIComponent {
    private String text = "";

    public UINoData(UIComponent owner) {
        super(owner);
    }

    public UINoData setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"noData\">%s</div>", HtmlWriter.escape(text));
    }
}
