package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;

/** Stand-in for the cn.cerc framework: input that a service refuses. */
public class DataValidateException extends DataException {
    private static final long serialVersionUID = 1L;

    public DataValidateException(String message) {
        super(message);
    }

    public static void stopRun(String message, boolean condition) throws DataValidateException {
        if (condition)
            throw new DataValidateException(message);
    }
}
