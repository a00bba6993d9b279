package site.obvoro.common.core;

import cn.cerc.db.core.ServiceException;

/**
 * A business rule that stops the current operation; its message is shown to the user.
 */
public class WorkingException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public WorkingException(String message) {
        super(message);
    }
}
