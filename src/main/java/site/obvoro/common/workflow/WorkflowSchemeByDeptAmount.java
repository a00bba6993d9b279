package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per department and amount range: its Key_ is the option dept_, and the option
 * amount_ lies within its MinAmount_ and MaxAmount_.
 */
@Description("按部门及金额设置签核方式")
public class WorkflowSchemeByDeptAmount implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("dept_"))
                && WorkflowSchemeByAmount.inRange(data, setup);
    }
}
