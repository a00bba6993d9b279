package cn.cerc.mis.security;

import java.util.Set;

import cn.cerc.db.core.ISession;

/**
 * Stand-in for the cn.cerc framework: decides a @Permission. The sign-in puts the codes of the
 * user's rights into the session under PERMISSIONS.
 */
public class SecurityPolice {
    public static final String PERMISSIONS = "permissions";

    public static boolean check(ISession session, Permission permission) {
        return check(session, permission == null ? Permission.USERS : permission.value());
    }

    @SuppressWarnings("unchecked")
    public static boolean check(ISession session, String code) {
        if (Permission.GUEST.equals(code))
            return true;
        if (session == null || !session.logon())
            return false;
        if (Permission.USERS.equals(code))
            return true;
        Object rights = session.getProperty(PERMISSIONS);
        return rights instanceof Set<?> items && ((Set<String>) items).contains(code);
    }
}
