package cn.cerc.ui.fields;

import java.util.function.BiConsumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.vcl.UIForm;

/**
 * Stand-in for the cn.cerc framework: a field of a record. In a form it writes a labelled input
 * for the form's current record; in a grid it is a column, whose cell writes the record's value,
 * or what createText writes, or a link that createUrl builds.
 */
public abstract class AbstractField extends UIComponent {
    private final String name;
    private final String field;
    private final int width;
    private String shortName;
    private String align;
    private boolean readonly;
    private boolean hidden;
    private boolean required;
    private boolean autofocus;
    private String placeholder;
    private BiConsumer<DataRow, HtmlWriter> text;
    private BiConsumer<DataRow, UrlRecord> url;

    public AbstractField(UIComponent owner, String name, String field, int width) {
        super(owner);
        this.name = name;
        this.field = field;
        this.width = width;
    }

    public String getName() {
        return name;
    }

    public String getField() {
        return field;
    }


    /** The label in a phone's line; the name unless set. */
    public String getShortName() {
        return shortName != null ? shortName : name;
    }

    public AbstractField setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public String getAlign() {
        return align;
    }

    public AbstractField setAlign(String align) {
        this.align = align;
        return this;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public AbstractField setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public AbstractField setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public AbstractField setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public AbstractField setAutofocus(boolean autofocus) {
        this.autofocus = autofocus;
        return this;
    }

    public AbstractField setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public AbstractField createText(BiConsumer<DataRow, HtmlWriter> text) {
        this.text = text;
        return this;
    }

    public AbstractField createUrl(BiConsumer<DataRow, UrlRecord> url) {
        this.url = url;
        return this;
    }

    /** The text of the cell for the data set's current record. */
    protected String getText(DataSet dataSet) {
        return dataSet.current().getString(field);
    }

    /** Writes the cell of the data set's current record. */
    public void outputCell(HtmlWriter html, DataSet dataSet) {
        DataRow row = dataSet.current();
        if (text != null) {
            text.accept(row, html);
        } else if (url != null) {
            UrlRecord item = new UrlRecord();
            url.accept(row, item);
            html.print("<a href=\"%s\"", HtmlWriter.escape(item.getUrl()));
            if (item.getTarget() != null)
                html.print(" target=\"%s\"", HtmlWriter.escape(item.getTarget()));
            if (item.getTitle() != null)
                html.print(" title=\"%s\"", HtmlWriter.escape(item.getTitle()));
            html.print(">%s</a>", HtmlWriter.escape(getText(dataSet)));
        } else {
            html.print(HtmlWriter.escape(getText(dataSet)));
        }
    }

    /** The value of this field in its form's record. */
    public String getString() {
        return getRecord().getString(field);
    }

    /** The value of that field in its form's record. */
    public String getString(String field) {
        return getRecord().getString(field);
    }

    /** The record of the form that holds this field. */
    protected DataRow getRecord() {
        UIComponent owner = getOwner();
        while (owner != null && !(owner instanceof UIForm))
            owner = owner.getOwner();
        return owner == null ? new DataRow() : ((UIForm) owner).current();
    }

    /** In a form: the label and the input, or a hidden input. */
    @Override
    public void output(HtmlWriter html) {
        String value = getRecord().getString(field);
        if (hidden) {
            html.print("<input type=\"hidden\" id=\"%s\" name=\"%1$s\" value=\"%s\"/>", field,
                    HtmlWriter.escape(value));
            return;
        }
        html.print("<li><label for=\"%s\">%s</label>", field, HtmlWriter.escape(name));
        outputInput(html, value);
        html.print("</li>");
    }

    protected void outputInput(HtmlWriter html, String value) {
        html.print("<input type=\"text\" id=\"%s\" name=\"%1$s\" value=\"%s\"", field, HtmlWriter.escape(value));
        outputAttributes(html);
        html.print("/>");
    }

    protected void outputAttributes(HtmlWriter html) {
        if (readonly)
            html.print(" readonly");
        if (required)
            html.print(" required");
        if (autofocus)
            html.print(" autofocus");
        if (placeholder != null)
            html.print(" placeholder=\"%s\"", HtmlWriter.escape(placeholder));
    }
}
