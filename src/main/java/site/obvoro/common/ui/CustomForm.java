package site.obvoro.common.ui;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.cerc.db.core.ISession;
import cn.cerc.mis.core.AppClient;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import central.SignIn;

/**
 * The base of the module's pages: the request it answers with its session and client, and
 * callDefault, which runs the page function of that name and answers what its page gives.
 */
public abstract class CustomForm implements IForm {
    private ISession session;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private AppClient client;

    public abstract IPage execute() throws Exception;

    /** Runs the public function funcId (no arguments); null when it answered by itself. */
    public String callDefault(String funcId) throws Exception {
        Object result;
        try {
            result = getClass().getMethod(funcId).invoke(this);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause)
                throw cause;
            throw e;
        }
        return result instanceof IPage page ? page.execute() : null;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return callDefault(funcId);
    }

    public boolean isPhone() {
        return getClient().isPhone();
    }

    public boolean isSuperUser() {
        return Boolean.TRUE.equals(session.getProperty(SignIn.SUPER_USER));
    }

    /** The industry of the user's corp. */
    public String getIndustry() {
        Object industry = session.getProperty(SignIn.INDUSTRY);
        return industry == null ? "" : industry.toString();
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    @Override
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public HttpServletResponse getResponse() {
        return response;
    }

    @Override
    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public AppClient getClient() {
        return client;
    }

    @Override
    public void setClient(AppClient client) {
        this.client = client;
    }
}
