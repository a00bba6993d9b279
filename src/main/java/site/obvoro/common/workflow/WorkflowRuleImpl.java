package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * How a level of a corp's approval setup (a row of wf_rule, with its Key_ and Value_) names its
 * users, for a bill submitted on the handle's session.
 */
public interface WorkflowRuleImpl {

    List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup);
}
