package site.obvoro.common.oa.workflow;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.IForm;
import cn.cerc.ui.grid.DataGrid;

import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * How the approver's page shows a submitted bill of one type (bean ApprovalsParser + the bill
 * type): the fields of its header, the columns of its lines (and, on a phone, their lines), and
 * what the toolbar shows of them, such as their totals.
 */
public abstract class AbstractApprovalsParserBills {

    /** The header's fields, on a form whose current record is the submitted header. */
    public abstract void initHeadColumns(UIFormHorizontal form);

    /** The lines' columns, on a grid of the submitted lines (tranB); form is the page. */
    public abstract void initBodyColumns(DataGrid grid, IForm form);

    /** The toolbar's sections of the submitted lines. */
    public abstract void initToolBar(UIToolbar toolbar, DataSet dataSet);
}
