package site.obvoro.common.ui.parts;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * The bottom bar of a page: its buttons, each a link (or javascript:), and a box that ticks all the
 * checkboxes of the check-all target's name.
 */
public class UIFooter extends UIComponent {
    private final Map<String, String> buttons = new LinkedHashMap<>();
    private String checkAllTargetId;

    public UIFooter() {
        super(null);
    }

    public void addButton(String caption, String url) {
        buttons.put(caption, url);
    }

    public void setCheckAllTargetId(String checkAllTargetId) {
        this.checkAllTargetId = checkAllTargetId;
    }

    @Override
    public void output(HtmlWriter html) {
        if (buttons.isEmpty())
            return;
        html.print("<footer>");
        if (checkAllTargetId != null)
            html.print("<label><input type=\"checkbox\" onclick=\"$('input[name=%s]').prop('checked', this.checked)\"/>全选</label>",
                    HtmlWriter.escape(checkAllTargetId));
        for (Map.Entry<String, String> item : buttons.entrySet())
            html.print("<a class=\"button\" href=\"%s\">%s</a>", HtmlWriter.escape(item.getValue()), HtmlWriter.escape(item.getKey()));
        html.print("</footer>");
    }
}
