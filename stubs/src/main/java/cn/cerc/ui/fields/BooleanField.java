package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a yes/no field (a check box); read-only, it cannot be changed. */
public class BooleanField extends AbstractField {

    public BooleanField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    @Override
    protected void outputInput(HtmlWriter html, String value) {
        html.print("<input type=\"checkbox\" id=\"%s\" name=\"%1$s\" value=\"1\"%s%s/>", getField(),
                getRecord().getBoolean(getField()) ? " checked" : "", isReadonly() ? " disabled" : "");
    }
}
