package cn.cerc.ui.fields;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: a column of links (createUrl) with one text (value). */
public class OperaField extends AbstractField {
    private String value = "修改";

    public OperaField(UIComponent owner) {
        this(owner, "操作", 2);
    }

    public OperaField(UIComponent owner, String name, int width) {
        super(owner, name, null, width);
        setAlign("center");
    }

    public OperaField setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    protected String getText(DataSet dataSet) {
        return value;
    }
}
