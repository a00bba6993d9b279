package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Stand-in for the cn.cerc framework: a button that submits its name and value, or runs its
 * onclick. Without a field its name is its id; setData gives the value, setName the caption.
 */
public class ButtonField extends AbstractField {
    private String value;
    private String caption;
    private String type = "submit";
    private String onclick;

    public ButtonField(UIComponent owner, String name, String field, String value) {
        super(owner, name, field, 0);
        this.value = value;
    }

    public ButtonField(UIComponent owner, String name, String field) {
        this(owner, name, field, "");
    }

    public ButtonField setData(String data) {
        this.value = data;
        return this;
    }

    public ButtonField setName(String caption) {
        this.caption = caption;
        return this;
    }

    public ButtonField setType(String type) {
        this.type = type;
        return this;
    }

    public ButtonField setOnclick(String onclick) {
        this.onclick = onclick;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<button type=\"%s\" name=\"%s\" value=\"%s\"", type, getField() != null ? getField() : getId(),
                HtmlWriter.escape(value));
        if (getId() != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(getId()));
        if (onclick != null)
            html.print(" onclick=\"%s\"", HtmlWriter.escape(onclick));
        html.print(">%s</button>", HtmlWriter.escape(caption != null ? caption : getName()));
    }
}
