package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * The level's user is the bill's salesperson (SalesCode_ of the submitted header).
 */
@Description("业务人员")
public class WorkflowSalesUser implements WorkflowRuleImpl {

    @Override
    public List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup) {
        return List.of(data.head().getString("SalesCode_"));
    }
}
