package cn.cerc.mis.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Utils;

/**
 * Stand-in for the cn.cerc framework: POST /services/Bean.function with a DataSet as JSON (the
 * request body, or the parameter dataIn), answered with the reply DataSet as JSON.
 */
public class ServiceServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /** The sign-in token of a request: the parameter sid, else the cookie sid. */
    public static String getToken(HttpServletRequest req) {
        String token = req.getParameter("sid");
        if (Utils.isEmpty(token) && req.getCookies() != null) {
            for (Cookie cookie : req.getCookies()) {
                if ("sid".equals(cookie.getName()))
                    token = cookie.getValue();
            }
        }
        return token;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String service = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        String text = req.getParameter("dataIn");
        if (text == null)
            text = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        DataSet dataOut;
        try (ISession session = SessionFactory.open(getToken(req))) {
            DataSet dataIn = new DataSet();
            try {
                dataIn.setJson(text);
                dataOut = ServiceRunner.call(new Handle(session), service, dataIn);
            } catch (RuntimeException e) {
                dataOut = new DataSet().setState(0).setMessage(e.getMessage());
            }
        }
        resp.setContentType("application/json;charset=utf-8");
        resp.getWriter().print(dataOut.json());
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doPost(req, resp);
    }
}
