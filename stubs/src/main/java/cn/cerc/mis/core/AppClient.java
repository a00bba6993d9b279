package cn.cerc.mis.core;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the cn.cerc framework: the device that asks: its id (the parameter CLIENTID, else
 * the cookie CLIENTID) and whether it is a phone (from its User-Agent).
 */
public class AppClient {
    private final String id;
    private final boolean phone;

    public AppClient(HttpServletRequest request) {
        String value = request.getParameter("CLIENTID");
        if (value == null && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if ("CLIENTID".equals(cookie.getName()))
                    value = cookie.getValue();
            }
        }
        this.id = value == null ? "" : value;
        String agent = request.getHeader("User-Agent");
        this.phone = agent != null && agent.matches("(?s).*(Android|iPhone|iPad|Mobile|Phone).*");
    }

    public String getId() {
        return id;
    }

    public boolean isPhone() {
        return phone;
    }
}
