package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a text field. */
public class StringField extends AbstractField {
    private String pattern;

    public StringField(UIComponent owner, String name, String field) {
        this(owner, name, field, 0);
    }

    public StringField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    /** The pattern that the browser checks the input against. */
    public StringField setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    @Override
    protected void outputAttributes(HtmlWriter html) {
        super.outputAttributes(html);
        if (pattern != null)
            html.print(" pattern=\"%s\"", HtmlWriter.escape(pattern));
    }
}
