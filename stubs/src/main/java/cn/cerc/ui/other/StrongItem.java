package cn.cerc.ui.other;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a named value, the value in bold. */
public class StrongItem extends UIComponent {
    private String name = "";
    private Object value;

    public StrongItem(UIComponent owner) {
        super(owner);
    }

    public StrongItem setName(String name) {
        this.name = name;
        return this;
    }

    public StrongItem setValue(Object value) {
        this.value = value;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("%s：<strong>%s</strong>", HtmlWriter.escape(name), HtmlWriter.escape(DataRow.asString(value)));
    }
}
