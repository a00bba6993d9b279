package cn.cerc.ui.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.cerc.mis.core.HtmlWriter;

/**
 * Stand-in for the cn.cerc framework: a part of a page. It belongs to an owner, holds its own parts
 * in order, and writes itself as an element (rootLabel) with its id, class, style and other
 * attributes around its parts; without a rootLabel it writes its parts alone.
 */
public class UIComponent {
    private UIComponent owner;
    private final List<UIComponent> components = new ArrayList<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private Object origin;
    protected String rootLabel;

    public UIComponent(UIComponent owner) {
        setOwner(owner);
    }

    public UIComponent getOwner() {
        return owner;
    }

    public void setOwner(UIComponent owner) {
        if (this.owner != null)
            this.owner.components.remove(this);
        this.owner = owner;
        if (owner != null)
            owner.components.add(this);
    }

    public List<UIComponent> getComponents() {
        return components;
    }

    /** The form (or page) that this part was made for: its own, else its owner's. */
    public Object getOrigin() {
        return origin != null ? origin : owner != null ? owner.getOrigin() : null;
    }

    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    public String getId() {
        return (String) properties.get("id");
    }

    @SuppressWarnings("unchecked")
    public <T extends UIComponent> T setId(String id) {
        return (T) setCssProperty("id", id);
    }

    @SuppressWarnings("unchecked")
    public <T extends UIComponent> T setCssClass(String cssClass) {
        return (T) setCssProperty("class", cssClass);
    }

    @SuppressWarnings("unchecked")
    public <T extends UIComponent> T setCssStyle(String cssStyle) {
        return (T) setCssProperty("style", cssStyle);
    }

    /** Any attribute of the element, such as data-code or title. */
    @SuppressWarnings("unchecked")
    public <T extends UIComponent> T setCssProperty(String key, Object value) {
        properties.put(key, value);
        return (T) this;
    }

    public void output(HtmlWriter html) {
        if (rootLabel != null) {
            html.print("<" + rootLabel);
            outputProperties(html);
            html.print(">");
        }
        outputContent(html);
        if (rootLabel != null)
            html.print("</" + rootLabel + ">");
    }

    protected void outputProperties(HtmlWriter html) {
        for (Map.Entry<String, Object> item : properties.entrySet()) {
            if (item.getValue() != null)
                html.print(" %s=\"%s\"", item.getKey(), HtmlWriter.escape(item.getValue().toString()));
        }
    }

    protected void outputContent(HtmlWriter html) {
        for (UIComponent item : new ArrayList<>(components))
            item.output(html);
    }

    @Override
    public String toString() {
        HtmlWriter html = new HtmlWriter();
        output(html);
        return html.toString();
    }
}
