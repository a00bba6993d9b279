package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A way that a corp sets up the approval of a bill type: its cases are rows of wf_scheme (Key_,
 * MinAmount_, MaxAmount_), each with the levels of wf_rule under its Code_. Its @Description
 * names it to the user.
 */
public interface WorkflowSchemeImpl {

    /** Whether a case of the corp's setup applies to the bill. */
    boolean match(WorkflowData data, DataRow setup);
}
