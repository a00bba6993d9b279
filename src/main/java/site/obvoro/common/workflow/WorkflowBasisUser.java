package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * Set per submitting user: the level's user is Value_ when the bill's submitter is Key_.
 */
@Description("基础设置（用户）")
public class WorkflowBasisUser implements WorkflowRuleImpl {

    @Override
    public List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(handle.getUserCode()) ? List.of(setup.getString("Value_")) : List.of();
    }
}
