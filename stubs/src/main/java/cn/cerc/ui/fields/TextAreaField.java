package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a field of several lines of text. */
public class TextAreaField extends AbstractField {

    public TextAreaField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    @Override
    protected void outputInput(HtmlWriter html, String value) {
        html.print("<textarea id=\"%s\" name=\"%1$s\"", getField());
        outputAttributes(html);
        html.print(">%s</textarea>", HtmlWriter.escape(value));
    }
}
