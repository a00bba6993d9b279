package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * The level's user is the one that the setup names in Value_.
 */
@Description("逐级设置")
public class WorkflowUser implements WorkflowRuleImpl {

    @Override
    public List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup) {
        return List.of(setup.getString("Value_"));
    }
}
