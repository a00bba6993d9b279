package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: the switch that shows or hides its form's expender (class expender). */
public class ExpendField extends AbstractField {

    public ExpendField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<li class=\"expendField\"><a href=\"javascript:void(0)\" onclick=\"$(this).closest('form').find('.expender').toggle()\">%s</a></li>",
                HtmlWriter.escape(getName()));
    }
}
