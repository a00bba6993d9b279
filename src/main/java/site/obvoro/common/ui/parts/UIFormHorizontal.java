package site.obvoro.common.ui.parts;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.vcl.UIForm;

/**
 * A form whose fields stand in rows, each label beside its input, with an expender of more fields
 * (shown by an ExpendField) and a row of buttons. With a buffer, the values read are kept there and
 * come back on the next visit.
 */
public class UIFormHorizontal extends UIForm {
    private final MemoryBuffer buffer;
    private UIComponent expender;
    private UIComponent buttons;

    public UIFormHorizontal(UIComponent owner) {
        this(owner, null);
    }

    public UIFormHorizontal(UIComponent owner, MemoryBuffer buffer) {
        super(owner);
        this.buffer = buffer;
        setCssClass("formHorizontal");
    }

    public UIComponent getExpender() {
        if (expender == null) {
            expender = new Part(new Part(this, "li").setCssClass("expender").setCssStyle("display:none"), "ul");
        }
        return expender;
    }

    public UIComponent getButtons() {
        if (buttons == null)
            buttons = new Part(this, "li").setCssClass("buttons");
        return buttons;
    }

    @Override
    public String readAll() {
        if (buffer == null)
            return super.readAll();
        for (AbstractField field : fields()) {
            if (buffer.exists(field.getField()))
                current().setValue(field.getField(), buffer.getString(field.getField()));
        }
        String result = super.readAll();
        HttpServletRequest request = ((IForm) getOrigin()).getRequest();
        for (AbstractField field : fields()) {
            String value = request.getParameter(field.getField());
            if (value != null)
                buffer.setValue(field.getField(), value);
        }
        return result;
    }

    @Override
    protected void outputContent(HtmlWriter html) {
        html.print("<ul>");
        super.outputContent(html);
        html.print("</ul>");
    }

    private static class Part extends UIComponent {
        Part(UIComponent owner, String rootLabel) {
            super(owner);
            this.rootLabel = rootLabel;
        }
    }
}
