package cn.cerc.mis.security;

import java.util.Map;

import cn.cerc.db.core.ISession;

/**
 * Stand-in for the cn.cerc framework: decides a @Permission. The sign-in puts the user's rights
 * into the session under PERMISSIONS: each right's code and what it allows beyond viewing
 * ("append,modify,delete,output").
 */
public class SecurityPolice {
    public static final String PERMISSIONS = "permissions";

    public static boolean check(ISession session, Permission permission) {
        return check(session, permission == null ? Permission.USERS : permission.value());
    }

    public static boolean check(ISession session, String code) {
        if (Permission.GUEST.equals(code))
            return true;
        if (session == null || !session.logon())
            return false;
        if (Permission.USERS.equals(code))
            return true;
        return actions(session, code) != null;
    }

    /** What the user's right of the code allows beyond viewing; null without the right. */
    @SuppressWarnings("unchecked")
    public static String actions(ISession session, String code) {
        Object rights = session.getProperty(PERMISSIONS);
        return rights instanceof Map<?, ?> items ? ((Map<String, String>) items).get(code) : null;
    }
}
