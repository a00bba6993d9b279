package site.obvoro.common.ui;

import java.util.Map;
import java.util.function.Supplier;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.obvoro.common.core.ObvoroOss;

/**
 * A toolbar section of modules (module_code_, module_name_, module_icon_ of its data set), each a
 * link that the url supplier gives while the data set stands on it, with the count of chosen items
 * (class subjectNum); the current module (code) is marked selected.
 */
public class UISheetModuleMenus extends UIComponent {
    private DataSet dataSet;
    private String code;
    private Supplier<String> url;
    private Map<String, Long> subjectNumMap = Map.of();

    public UISheetModuleMenus(UIComponent owner) {
        super(owner);
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUrl(Supplier<String> url) {
        this.url = url;
    }

    public void setSubjectNumMap(Map<String, Long> subjectNumMap) {
        this.subjectNumMap = subjectNumMap;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<section class=\"sheetModuleMenus\"><div class=\"caption\">数据分类</div><ul class=\"moduleList\">");
        dataSet.first();
        while (dataSet.fetch()) {
            String moduleCode = dataSet.getString("module_code_");
            Long num = subjectNumMap.get(moduleCode);
            html.print("<li data-code=\"%s\"%s>", HtmlWriter.escape(moduleCode), moduleCode.equals(code) ? " class=\"selected\"" : "");
            html.print("<a href=\"%s\"><img src=\"%s\"/><span>%s</span>", HtmlWriter.escape(url.get()),
                    HtmlWriter.escape(ObvoroOss.getCommonFile(dataSet.getString("module_icon_"))),
                    HtmlWriter.escape(dataSet.getString("module_name_")));
            html.print("<span>(<em class=\"subjectNum\">%s</em>)</span></a></li>", num == null ? 0 : num);
        }
        html.print("</ul></section>");
    }
}
