package cn.cerc.db.core;

/** Stand-in for the cn.cerc framework: whatever carries a session (forms, services, flows). */
public interface IHandle {
    ISession getSession();

    void setSession(ISession session);

    default String getCorpNo() {
        return getSession().getCorpNo();
    }

    default String getUserCode() {
        return getSession().getUserCode();
    }
}
