/*
 * Provides a do-nothing workflow that implements WorkflowImpl directly. Any header passes check,
 * but pass and fail always throw WorkingException saying the document does not yet support
 * sign-off. It keeps only the session it is given and names WorkflowUser as its single rule.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ISession;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.oa.workflow.WorkflowImpl;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

@Component
@Scope("prototype")
public class WorkFlowNormal implements WorkflowImpl {

    /**
     * Set only through setSession and null until then.
     */
    private ISession session;

    /**
     * Accepts every header row without inspecting it.
     */
    public boolean check(DataRow cdsTranH) {
        return true;
    }

    @Override
    public void pass(String tbNo, int it, String checkRemark) throws WorkingException {
        throw new WorkingException("当前单据暂不支持签核");
    }

    @Override
    public void fail(String tbNo, int it, String checkRemark) throws WorkingException {
        throw new WorkingException("当前单据暂不支持签核");
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of();
    }

    @Override
    public List<Class<? extends WorkflowRuleImpl>> getRules() {
        return List.of(WorkflowUser.class);
    }

    /**
     * Does nothing after a pass, so no result message is sent.
     */
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {

    }

    @Override
    public List<String> getCheckUsers() {
        // Returns null rather than an empty list; getNoticeUsers does the same.
        return null;
    }

    /**
     * No queue message is sent for any document number.
     */
    @Override
    public void sendQueue(String tbNo) {

    }

    @Override
    public List<String> getNoticeUsers() {
        return null;
    }

}
