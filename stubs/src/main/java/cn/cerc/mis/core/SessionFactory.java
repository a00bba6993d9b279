package cn.cerc.mis.core;

import cn.cerc.db.core.ISession;
import central.SignIn;

/** Stand-in for the cn.cerc framework: the session of a sign-in token, from the sign-in stand-in. */
public class SessionFactory {

    public static ISession open(String token) {
        return SignIn.open(token);
    }
}
