package site.obvoro.common.oa.workflow;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a flow being built, on the session of the submitter: the approvers, one step each
 * in the order added, and the users who are only informed.
 */
public class WorkflowUsers implements IHandle {
    private ISession session;
    private final List<String> checkUsers = new ArrayList<>();
    private final List<String> noticeUsers = new ArrayList<>();

    public WorkflowUsers(IHandle owner) {
        this.session = owner.getSession();
    }

    /**
     * Adds an approver as the next step, or with notice a user to inform; an empty code, or a
     * user already added, adds nothing.
     */
    public void addUser(String userCode, boolean notice) {
        if (Utils.isEmpty(userCode) || checkUsers.contains(userCode) || noticeUsers.contains(userCode))
            return;
        (notice ? noticeUsers : checkUsers).add(userCode);
    }

    public List<String> checkUsers() {
        return checkUsers;
    }

    public List<String> noticeUsers() {
        return noticeUsers;
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }
}
