package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * Set per department: the level's user is Value_ when the bill's department is Key_.
 */
@Description("基础设置（部门）")
public class WorkflowBasisDept implements WorkflowRuleImpl {

    @Override
    public List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(WorkflowDeptJob.deptOf(handle, data)) ? List.of(setup.getString("Value_"))
                : List.of();
    }
}
