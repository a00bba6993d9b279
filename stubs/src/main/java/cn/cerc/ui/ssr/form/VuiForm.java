package cn.cerc.ui.ssr.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.ViewDisplay;

/**
 * Stand-in for the cn.cerc framework: a search form. Its conditions fill dataRow: from the
 * request when it gives them (the values are then kept in the buffer), else from the buffer.
 * Conditions shown by choice (选择显示) can be ticked off and on by the user; the choice is the
 * user's search template, kept under templateId in s_ui_template. Conditions hidden by default
 * (默认隐藏) show when the user opens more conditions.
 */
public class VuiForm extends UIComponent {
    private MemoryBuffer buffer;
    private String action = "";
    private DataRow dataRow = new DataRow();
    private boolean strict = true;
    private String templateId;
    private IHandle handle;
    private final List<SsrFormBlock> blocks = new ArrayList<>();
    private Set<String> hides = new HashSet<>();

    public VuiForm(UIComponent owner) {
        super(owner);
    }

    public VuiForm buffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    public VuiForm action(String action) {
        this.action = action;
        return this;
    }

    public VuiForm dataRow(DataRow dataRow) {
        this.dataRow = dataRow;
        return this;
    }

    public DataRow dataRow() {
        return dataRow;
    }

    /** Strict: every condition must have its field in dataRow when the form is written. */
    public VuiForm strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public VuiForm templateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public SsrFormStyleDefault defaultStyle() {
        return new SsrFormStyleDefault();
    }

    public SsrFormBlock addBlock(SsrFormBlock block) {
        blocks.add(block);
        return block;
    }

    /** Loads the user's search template: the conditions shown by choice that the user hid. */
    public void loadConfig(IHandle handle) {
        this.handle = handle;
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Hides_ from s_ui_template");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("UserCode_", handle.getUserCode())
                .eq("TemplateId_", templateId).build();
        query.openReadonly();
        if (!query.eof() && !query.getString("Hides_").isEmpty())
            hides = new HashSet<>(Arrays.asList(query.getString("Hides_").split(",")));
    }

    public void readAll(HttpServletRequest request, String submit) {
        for (SsrFormBlock block : blocks) {
            for (String field : block.fields()) {
                if (buffer != null && buffer.exists(field))
                    dataRow.setValue(field, buffer.getString(field));
                // a link to the page may give a condition too, without submitting the form
                String value = request.getParameter(field);
                if (value != null) {
                    dataRow.setValue(field, value);
                    if (buffer != null)
                        buffer.setValue(field, value);
                }
            }
        }
        if (request.getParameter(submit) == null)
            return;
        String[] shows = request.getParameterValues("_show");
        if (handle != null && templateId != null && request.getParameter("_template") != null)
            saveTemplate(shows == null ? Set.of() : Set.of(shows));
    }

    private void saveTemplate(Set<String> shows) {
        Set<String> items = new HashSet<>();
        for (SsrFormBlock block : blocks) {
            if (block.display() == ViewDisplay.选择显示.ordinal() && !shows.contains(block.field()))
                items.add(block.field());
        }
        hides = items;
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from s_ui_template");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("UserCode_", handle.getUserCode())
                .eq("TemplateId_", templateId).build();
        query.open();
        if (query.eof()) {
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo());
            query.setValue("UserCode_", handle.getUserCode());
            query.setValue("TemplateId_", templateId);
        } else {
            query.edit();
        }
        query.setValue("Hides_", String.join(",", items));
        query.post();
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<form method=\"post\" class=\"vuiForm\" action=\"%s\">", HtmlWriter.escape(action));
        StringBuilder more = new StringBuilder();
        StringBuilder choose = new StringBuilder();
        for (SsrFormBlock block : blocks) {
            if (strict && !dataRow.exists(block.field()))
                throw new IllegalStateException("search field not found: " + block.field());
            if (block.display() == ViewDisplay.默认隐藏.ordinal()) {
                HtmlWriter item = new HtmlWriter();
                block.output(item, dataRow);
                more.append(item);
                continue;
            }
            if (block.display() == ViewDisplay.选择显示.ordinal()) {
                boolean shown = !hides.contains(block.field());
                choose.append(String.format("<label><input type=\"checkbox\" name=\"_show\" value=\"%s\"%s/>%s</label>",
                        block.field(), shown ? " checked" : "", HtmlWriter.escape(block.title())));
                if (!shown)
                    continue;
            }
            block.output(html, dataRow);
        }
        if (more.length() > 0)
            html.print("<a href=\"javascript:void(0)\" onclick=\"$(this).next().toggle()\">更多条件</a><div class=\"vuiMore\" style=\"display:none\">%s</div>", more);
        if (choose.length() > 0)
            html.print("<div class=\"vuiChoose\"><input type=\"hidden\" name=\"_template\" value=\"1\"/>显示：%s</div>", choose);
        html.print("</form>");
    }
}
