package cn.cerc.db.core;

/** Stand-in for the cn.cerc framework: a plain holder of a session. */
public class Handle implements IHandle {
    private ISession session;

    public Handle(ISession session) {
        this.session = session;
    }

    public Handle(IHandle owner) {
        this(owner.getSession());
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
