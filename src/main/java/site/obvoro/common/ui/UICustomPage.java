/*
 * Assembles one HTML page for a form. Callers fill the header, content, toolbar and footer, and
 * register CSS files, script files and script snippets. execute() then writes these parts in a
 * fixed order and returns the markup. The form supplies the request (for attributes and buffered
 * values), the response (for the content type) and the client (for the phone or pc body class).
 * The help and aside flags take effect only inside execute().
 */
package site.obvoro.common.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * A whole HTML page of the module: header, content with the message above it, toolbar (the aside),
 * footer, then the page's scripts: jQuery, js/base.js, its script files, and its script code.
 */
public class UICustomPage implements IPage {
    /**
     * Written before js/base.js and the page's own script files, so those and the trailing
     * snippets can use $.
     */
    private static final String JQUERY = "webjars/jquery/3.7.1/jquery.min.js";
    private final IForm form;
    private final UIHeader header = new UIHeader();
    private final UIToolbar toolbar = new UIToolbar();
    private final UIComponent content = new UIComponent(null);
    private final UIFooter footer = new UIFooter();
    private final List<String> cssFiles = new ArrayList<>();
    private final List<String> scriptFiles = new ArrayList<>();
    /**
     * Snippets run in order inside one script element at the end of the body, after all markup, so
     * they can find elements by id.
     */
    private final List<Consumer<HtmlWriter>> scriptCodes = new ArrayList<>();
    /**
     * An empty message writes the message box hidden; any text is escaped when written.
     */
    private String message = "";
    private boolean help = true;
    /**
     * Both flags start true, and only the disable methods change them, always to false.
     */
    private boolean aside = true;

    public UICustomPage(IForm form) {
        this.form = form;
        // Giving content and toolbar the form as origin lets parts added under them reach the
        // form, for example to read request parameters.
        content.setOrigin(form);
        toolbar.setOrigin(form);
    }

    /** The page as a document: its header, content, toolbar and footer. */
    public UICustomPage getDocument() {
        return this;
    }

    /** A value that the page hands to the request (an attribute of that name). */
    public void add(String key, Object value) {
        form.getRequest().setAttribute(key, value);
    }

    public UIHeader getHeader() {
        return header;
    }

    public UIToolbar getToolBar() {
        return toolbar;
    }

    /**
     * The argument is not used; this returns the same toolbar as getToolBar().
     */
    public UIToolbar getToolBar(IForm form) {
        return toolbar;
    }

    public UIComponent getContent() {
        return content;
    }

    public UIFooter getFooter() {
        return footer;
    }

    public UICustomPage setMessage(String message) {
        this.message = message;
        return this;
    }

    public void addCssFile(String file) {
        cssFiles.add(file);
    }

    public void addScriptFile(String file) {
        scriptFiles.add(file);
    }

    public void addScriptCode(Consumer<HtmlWriter> code) {
        scriptCodes.add(code);
    }

    /** The page shows no help sections. */
    public void disableHelp() {
        this.help = false;
    }

    /** The page shows no toolbar. */
    public void disableAside() {
        this.aside = false;
    }

    /** While the form of this id is being submitted, the page shows that it waits. */
    public void setSearchWaitingId(String id) {
        // The id goes into the script unescaped, so it must be a plain element id. For example,
        // search gives $('#search').on('submit', …).
        addScriptCode(html -> html.println("$('#%s').on('submit', function() { $('body').addClass('waiting'); });", id));
    }

    public DataGrid createGrid(UIComponent owner, DataSet dataSet) {
        DataGrid grid = new DataGrid(owner).setDataSet(dataSet);
        // Every grid made here gets the same id, grid.
        grid.setId("grid");
        return grid;
    }

    public UIFormVertical createForm() {
        return new UIFormVertical(content);
    }

    public UIFormHorizontal createSearch() {
        return new UIFormHorizontal(content);
    }

    public UIFormHorizontal createSearch(MemoryBuffer buffer) {
        return new UIFormHorizontal(content, buffer);
    }

    /** The request's value of the name, kept in the buffer; without one, the value kept before. */
    public String getValue(MemoryBuffer buffer, String name) {
        // Example: with code=A in the request, A is stored and returned. A later request without
        // code returns A from the buffer. An empty parameter is not null, so it replaces the
        // stored value.
        String value = form.getRequest().getParameter(name);
        if (value == null)
            return buffer.getString(name);
        buffer.setValue(name, value);
        return value;
    }

    @Override
    public String execute() {
        // The content type is set on the response before any markup is produced.
        form.getResponse().setContentType("text/html;charset=utf-8");
        HtmlWriter html = new HtmlWriter();
        html.println("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>");
        html.println("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>");
        html.println("<title>%s</title>", HtmlWriter.escape(header.getPageTitle()));
        html.println("<link rel=\"stylesheet\" href=\"css/base.css\"/>");
        for (String file : cssFiles)
            html.println("<link rel=\"stylesheet\" href=\"%s\"/>", file);
        html.println("<script src=\"%s\"></script>", JQUERY);
        html.println("<script src=\"js/base.js\"></script>");
        for (String file : scriptFiles)
            html.println("<script src=\"%s\"></script>", file);
        // The client decides whether the body gets the phone or the pc class.
        html.println("</head><body class=\"%s\">", form.getClient().isPhone() ? "phone" : "pc");
        header.output(html);
        html.print("<div class=\"main\"><div class=\"content\">");
        // The div is written even when empty, so it can be filled later on the page.
        html.print("<div id=\"message\"%s>%s</div>", message.isEmpty() ? " style=\"display:none\"" : "",
                HtmlWriter.escape(message));
        content.output(html);
        html.print("</div>");
        // Help sections are removed from the toolbar's own component list, so a second execute()
        // will not show them either.
        if (!help)
            toolbar.getComponents().removeIf(UISheetHelp.class::isInstance);
        // With aside turned off, the toolbar and everything in it is left out.
        if (aside)
            toolbar.output(html);
        html.println("</div>");
        footer.output(html);
        html.println("<script>");
        for (Consumer<HtmlWriter> code : scriptCodes) {
            code.accept(html);
            // A line break after each snippet keeps consecutive snippets apart.
            html.println("");
        }
        html.println("</script></body></html>");
        return html.toString();
    }
}
