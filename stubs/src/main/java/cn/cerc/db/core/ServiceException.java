package cn.cerc.db.core;

/** Stand-in for the cn.cerc framework: a service error with a message for the user. */
public class ServiceException extends DataException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
