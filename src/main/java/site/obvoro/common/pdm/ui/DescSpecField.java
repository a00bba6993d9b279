package site.obvoro.common.pdm.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;

/**
 * 品名规格: the column of a part (its code in field) that shows the part's name and spec, the
 * record's Desc_ and Spec_.
 */
public class DescSpecField extends AbstractField {

    public DescSpecField(UIComponent owner, String name, String field) {
        super(owner, name, field, 0);
    }

    @Override
    protected String getText(DataSet dataSet) {
        DataRow row = dataSet.current();
        return String.join(" ", row.getString("Desc_"), row.getString("Spec_")).trim();
    }
}
