package cn.cerc.ui.fields;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Stand-in for the cn.cerc framework: the switch that shows or hides its form's expender (class
 * expender); in a grid, the cell that shows or hides its record's expender.
 */
public class ExpendField extends AbstractField {

    public ExpendField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    public ExpendField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    @Override
    public void outputCell(HtmlWriter html, DataSet dataSet) {
        html.print("<a href=\"javascript:void(0)\" onclick=\"$(this).closest('.record, ol > li').find('.expender').toggle()\">%s</a>",
                HtmlWriter.escape(getName()));
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<li class=\"expendField\"><a href=\"javascript:void(0)\" onclick=\"$(this).closest('form').find('.expender').toggle()\">%s</a></li>",
                HtmlWriter.escape(getName()));
    }
}
