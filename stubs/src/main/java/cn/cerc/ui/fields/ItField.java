package cn.cerc.ui.fields;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.UIComponent;

/** Stand-in for the cn.cerc framework: the column of record numbers (1, 2, ...). */
public class ItField extends AbstractField {

    public ItField(UIComponent owner) {
        super(owner, "序", null, 2);
        setAlign("center");
    }

    @Override
    protected String getText(DataSet dataSet) {
        return String.valueOf(dataSet.recNo());
    }
}
