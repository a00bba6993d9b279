package cn.cerc.mis.core;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.cerc.db.core.ISession;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.SecurityPolice;

/**
 * Stand-in for the cn.cerc framework: GET/POST /forms/Bean.function (no function: execute). It
 * gives the form bean its request, response, session (from sid) and client, checks @Permission,
 * and sends back what _call answers. A path with a folder (js/x.js, css/x.css, webjars/...) is a
 * file of the classpath folder static/ or of a web jar.
 */
public class FormServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(FormServlet.class);

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        String path = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        if (path.contains("/")) {
            sendFile(path, resp);
            return;
        }
        int split = path.indexOf('.');
        String beanName = split > 0 ? path.substring(0, split) : path;
        String function = split > 0 ? path.substring(split + 1) : "execute";
        Method method = null;
        Object bean = Application.getBean(beanName);
        if (bean instanceof IForm) {
            for (Method item : bean.getClass().getMethods()) {
                if (item.getName().equals(function) && item.getParameterCount() == 0)
                    method = item;
            }
        }
        if (method == null) {
            answer(resp, HttpServletResponse.SC_NOT_FOUND, String.format("页面 %s 不存在", path));
            return;
        }
        String token = ServiceServlet.getToken(req);
        if (req.getParameter("sid") != null) {
            Cookie cookie = new Cookie("sid", token);
            cookie.setPath("/");
            resp.addCookie(cookie);
        }
        try (ISession session = SessionFactory.open(token)) {
            Permission permission = method.getAnnotation(Permission.class);
            if (permission == null)
                permission = bean.getClass().getAnnotation(Permission.class);
            if (!SecurityPolice.check(session, permission)) {
                answer(resp, HttpServletResponse.SC_FORBIDDEN,
                        session.logon() ? String.format("您没有执行 %s 的权限", path) : "您的登录已失效，请重新登录");
                return;
            }
            IForm form = (IForm) bean;
            form.setSession(session);
            form.setRequest(req);
            form.setResponse(resp);
            form.setClient(new AppClient(req));
            String text = form._call(function);
            if (text != null) {
                if (resp.getContentType() == null)
                    resp.setContentType("text/html;charset=utf-8");
                resp.getWriter().print(text);
            }
        } catch (Exception e) {
            log.error("{}: {}", path, e.getMessage(), e);
            if (!resp.isCommitted())
                answer(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doPost(req, resp);
    }

    private void answer(HttpServletResponse resp, int status, String message) throws IOException {
        resp.setStatus(status);
        resp.setContentType("text/plain;charset=utf-8");
        resp.getWriter().print(message);
    }

    private void sendFile(String path, HttpServletResponse resp) throws IOException {
        ClassLoader loader = getClass().getClassLoader();
        java.net.URL url = path.contains("..") ? null : loader.getResource("static/" + path);
        if (url == null && !path.contains(".."))
            url = loader.getResource("META-INF/resources/" + path);
        if (url == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        try (InputStream in = url.openStream()) {
            String type = path.substring(path.lastIndexOf('.') + 1);
            resp.setContentType(switch (type) {
            case "js" -> "application/javascript;charset=utf-8";
            case "css" -> "text/css;charset=utf-8";
            case "svg" -> "image/svg+xml";
            default -> "application/octet-stream";
            });
            in.transferTo(resp.getOutputStream());
        }
    }
}
