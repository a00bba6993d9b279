package cn.cerc.ui.vcl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.vcl.ext.UITextBox;

/**
 * Stand-in for the cn.cerc framework: an HTML form, posted back to the page that shows it. Its
 * fields show and edit its current record.
 */
public class UIForm extends UIComponent {
    private DataRow record = new DataRow();

    public UIForm(UIComponent owner) {
        super(owner);
        rootLabel = "form";
        setCssProperty("method", "post");
    }

    /** The page that it posts to (none: the page that shows it). */
    public UIForm setAction(String action) {
        return setCssProperty("action", action);
    }

    public UIForm setEnctype(String enctype) {
        return setCssProperty("enctype", enctype);
    }

    /** A hidden input of that name (and id) and value. */
    public void addHidden(String name, String value) {
        UITextBox item = new UITextBox(this).setType("hidden").setName(name);
        item.setId(name);
        item.setCssProperty("value", value);
    }

    public DataRow current() {
        return record;
    }

    public void setRecord(DataRow record) {
        this.record = record;
    }

    /**
     * Reads the posted value of each of its fields into the record, and answers the operation
     * that was asked (the parameter opera that submitForm sets), empty on a plain visit.
     */
    public String readAll() {
        HttpServletRequest request = ((IForm) getOrigin()).getRequest();
        for (AbstractField field : fields()) {
            if (request.getParameter(field.getField()) != null)
                record.setValue(field.getField(), request.getParameter(field.getField()));
        }
        String opera = request.getParameter("opera");
        return opera == null ? "" : opera;
    }

    /** Its fields that edit a value of the record, in its parts too. */
    public List<AbstractField> fields() {
        List<AbstractField> items = new ArrayList<>();
        addFields(this, items);
        return items;
    }

    private static void addFields(UIComponent owner, List<AbstractField> items) {
        for (UIComponent item : owner.getComponents()) {
            if (item instanceof AbstractField field && field.getField() != null)
                items.add(field);
            addFields(item, items);
        }
    }
}
