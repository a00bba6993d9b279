package site.obvoro.oa;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Session;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import central.SignIn;

/** Starts the program's context once, and signs in the seeded users. */
public abstract class TestBase {
    public static final String CORP = "100001";

    @BeforeAll
    static void startContext() {
        OaServer.init();
    }

    private final List<ISession> sessions = new ArrayList<>();

    @AfterEach
    void closeSessions() {
        sessions.forEach(ISession::close);
    }

    protected IHandle signIn(String sid) {
        ISession session = SignIn.open(sid);
        sessions.add(session);
        return new Handle(session);
    }

    protected IHandle admin() {
        return signIn("sid-admin");
    }

    /** Runs SQL with ? parameters, for setting up and clearing the tables a test uses. */
    protected static void execute(String sql, Object... params) {
        try (Session session = new Session(); var ps = session.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.execute();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected static DataSet query(String sql) {
        try (Session session = new Session()) {
            MysqlQuery query = new MysqlQuery(new Handle(session));
            query.add(sql);
            return query.openReadonly();
        }
    }

    protected static ServiceSign call(IHandle handle, String service, Object... head) {
        return new ServiceSign(service).callLocal(handle, DataRow.of(head));
    }
}
