package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per department: its Key_ is the option dept_.
 */
@Description("按部门设置签核方式")
public class WorkflowSchemeByDept implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("dept_"));
    }
}
