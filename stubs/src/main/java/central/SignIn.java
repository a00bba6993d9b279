package central;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Session;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.mis.security.SecurityPolice;

/**
 * Stand-in for the central server's sign-in: a session for a token (sid) from its own table,
 * with the token's corp and user. It also creates its tables and seed rows at start.
 */
@Component
public class SignIn implements InitializingBean {
    public static final String SUPER_USER = "super_user";
    public static final String INDUSTRY = "industry";

    @Override
    public void afterPropertiesSet() {
        MysqlServer.runScript("central.sql");
    }

    /** A session for the token; without a valid token, a session of a guest. */
    public static ISession open(String token) {
        Session session = new Session();
        if (Utils.isEmpty(token))
            return session;
        MysqlQuery query = new MysqlQuery(new Handle(session));
        query.add("select t.CorpNo_,t.UserCode_,u.Name_,u.SuperUser_,o.Industry_ from center_token t");
        query.add("inner join s_userinfo u on u.Code_=t.UserCode_");
        query.add("left join s_ourinfo o on o.CorpNo_=t.CorpNo_");
        query.addWhere().eq("t.Token_", token).gt("t.Viability_", 0).build();
        query.openReadonly();
        if (query.eof())
            return session;
        DataRow row = query.current();
        session.setProperty(ISession.TOKEN, token);
        session.setProperty(ISession.CORP_NO, row.getString("CorpNo_"));
        session.setProperty(ISession.USER_CODE, row.getString("UserCode_"));
        session.setProperty(ISession.USER_NAME, row.getString("Name_"));
        session.setProperty(SUPER_USER, row.getBoolean("SuperUser_"));
        session.setProperty(INDUSTRY, row.getString("Industry_"));
        MysqlQuery rights = new MysqlQuery(new Handle(session));
        rights.add("select Code_,Actions_ from center_right");
        rights.addWhere().eq("UserCode_", row.getString("UserCode_")).build();
        rights.openReadonly();
        Map<String, String> codes = new HashMap<>();
        while (rights.fetch())
            codes.put(rights.getString("Code_"), rights.getString("Actions_"));
        session.setProperty(SecurityPolice.PERMISSIONS, codes);
        return session;
    }
}
