package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Stand-in for the cn.cerc framework: a code that shows with its name (the record's field
 * &lt;field&gt;_name), chosen through the page's dialog function.
 */
public class CodeNameField extends AbstractField {
    private String dialog;

    public CodeNameField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    public CodeNameField setDialog(String dialog) {
        this.dialog = dialog;
        return this;
    }

    @Override
    protected void outputInput(HtmlWriter html, String value) {
        html.print("<input type=\"hidden\" id=\"%s\" name=\"%1$s\" value=\"%s\"/>", getField(), HtmlWriter.escape(value));
        html.print("<input type=\"text\" id=\"%s_name\" name=\"%1$s_name\" value=\"%s\"", getField(),
                HtmlWriter.escape(getRecord().getString(getField() + "_name")));
        outputAttributes(html);
        html.print("/>");
        if (dialog != null)
            html.print("<a href=\"javascript:%s('%s')\">…</a>", dialog, getField());
    }
}
