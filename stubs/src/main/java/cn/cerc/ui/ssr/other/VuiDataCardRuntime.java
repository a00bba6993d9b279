package cn.cerc.ui.ssr.other;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.UIComponent;

/**
 * Stand-in for the cn.cerc framework: runs a data card (its page code, CardX.execute) on a page.
 * The stand-in draws no data: its canvas is a box titled with the card's menu name, marked with
 * the card's code (data-code) for the page's scripts.
 */
public class VuiDataCardRuntime {
    private final IForm form;
    private final Canvas canvas = new Canvas();

    public VuiDataCardRuntime(IForm form, IPage page) {
        this.form = form;
    }

    public void setPageCode(String pageCode) {
        canvas.code = pageCode.contains(".") ? pageCode.substring(0, pageCode.indexOf('.')) : pageCode;
        MysqlQuery query = new MysqlQuery(form);
        query.add("select name_ from s_menus");
        query.addWhere().eq("code_", canvas.code).build();
        query.openReadonly();
        canvas.title = query.eof() ? canvas.code : query.getString("name_");
    }

    public UIComponent getCanvas() {
        return canvas;
    }

    private static class Canvas extends UIComponent {
        private String code = "";
        private String title = "";

        Canvas() {
            super(null);
        }

        @Override
        public void output(HtmlWriter html) {
            html.print("<div class=\"dataCard\" data-code=\"%s\"><div class=\"cardTitle\">%s</div>", HtmlWriter.escape(code),
                    HtmlWriter.escape(title));
            html.print("<div class=\"cardBody\">%s</div></div>", HtmlWriter.escape(code));
        }
    }
}
