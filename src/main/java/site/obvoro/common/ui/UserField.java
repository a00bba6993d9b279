/*
 * Renders a user-code field as two inputs. A hidden input carries the code under the field's name
 * for submission. A visible text box shows the name taken from another column of the same record.
 */
package site.obvoro.common.ui;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;

/** A user's code (field) that shows as the user's name (the record's nameField). */
public class UserField extends AbstractField {
    private final String nameField;

    public UserField(UIComponent owner, String name, String field, String nameField) {
        super(owner, name, field, 0);
        this.nameField = nameField;
    }

    @Override
    protected void outputInput(HtmlWriter html, String value) {
        // %1$s reuses the field name for both id and name. The following %s still takes value,
        // because ordinary specifiers count arguments independently of indexed ones.
        html.print("<input type=\"hidden\" id=\"%s\" name=\"%1$s\" value=\"%s\"/>", getField(), HtmlWriter.escape(value));
        // Only this visible box gets outputAttributes, and it has no name, so just the hidden code
        // is submitted.
        html.print("<input type=\"text\" value=\"%s\"", HtmlWriter.escape(getRecord().getString(nameField)));
        outputAttributes(html);
        html.print("/>");
    }
}
