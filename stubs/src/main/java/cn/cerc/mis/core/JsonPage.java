package cn.cerc.mis.core;

import cn.cerc.local.tool.JsonTool;

/** Stand-in for the cn.cerc framework: an answer of JSON, the JSON form of its data. */
public class JsonPage implements IPage {
    private final IForm form;
    private Object data;

    public JsonPage(IForm form) {
        this.form = form;
    }

    public JsonPage setData(Object data) {
        this.data = data;
        return this;
    }

    @Override
    public String execute() {
        form.getResponse().setContentType("application/json;charset=utf-8");
        return JsonTool.toJson(data);
    }
}
