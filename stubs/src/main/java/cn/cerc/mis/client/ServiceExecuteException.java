package cn.cerc.mis.client;

import cn.cerc.db.core.ServiceException;

/** Stand-in for the cn.cerc framework: a service call that failed, with the service's message. */
public class ServiceExecuteException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public ServiceExecuteException(String message) {
        super(message);
    }
}
