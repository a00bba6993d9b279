package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;

/** Stand-in for the cn.cerc framework: a record that a service looked for and did not find, or found twice. */
public class DataQueryException extends DataException {
    private static final long serialVersionUID = 1L;

    public DataQueryException(String message) {
        super(message);
    }

    public DataQueryException(String format, Object... args) {
        super(format, args);
    }
}
