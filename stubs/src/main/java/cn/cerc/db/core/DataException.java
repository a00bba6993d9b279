package cn.cerc.db.core;

/** Stand-in for the cn.cerc framework: a data error with a message for the user. */
public class DataException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }

    public DataException(String format, Object... args) {
        super(String.format(format, args));
    }
}
