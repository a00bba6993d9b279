package cn.cerc.mis.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.cerc.db.core.IHandle;

/**
 * Stand-in for the cn.cerc framework: a page bean (/forms/Bean.function): the request it answers,
 * with its session and client, and _call, which runs a function and answers the text to send
 * back (null when the function answered by itself).
 */
public interface IForm extends IHandle {
    HttpServletRequest getRequest();

    void setRequest(HttpServletRequest request);

    HttpServletResponse getResponse();

    void setResponse(HttpServletResponse response);

    AppClient getClient();

    void setClient(AppClient client);

    String _call(String funcId) throws Exception;
}
