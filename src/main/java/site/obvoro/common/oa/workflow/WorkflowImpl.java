package site.obvoro.common.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;

import java.util.List;

import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

/**
 * The approval flow of a bill type (bean WorkFlowXX), run on the session of whoever submits,
 * passes or rejects.
 */
public interface WorkflowImpl extends IHandle {

    /** Submits a bill by its header row; true when the bill needs no approval (no flow was started). */
    boolean check(DataRow cdsTranH) throws DataException;

    /** Passes step it of the bill's pending flow. */
    void pass(String tbNo, int it, String checkRemark) throws DataException;

    /** Rejects the bill's pending flow at step it. */
    void fail(String tbNo, int it, String checkRemark) throws DataException;

    /** The schemes that the corp may choose for the bill type; each picks a case of its setup. */
    List<Class<? extends WorkflowSchemeImpl>> getSchemes();

    /** The rules that the levels of the corp's setup may use to name approvers. */
    List<Class<? extends WorkflowRuleImpl>> getRules();

    /** Tells the submitter that the bill has passed. */
    void onAfterPass(String tbNo, String userCode) throws UserNotFindException;

    /** The approvers of the flow that check started, in order. */
    List<String> getCheckUsers();

    /** The users whom the flow that check started only informs. */
    List<String> getNoticeUsers();

    /** Hands the passed bill on to the queues that follow its approval. */
    void sendQueue(String tbNo);
}
