package cn.cerc.db.core;

/** Stand-in for the cn.cerc framework: a date without its time, written as yyyy-MM-dd. */
public class FastDate extends Datetime {
    public FastDate() {
        super(new Datetime().getDate());
    }

    public FastDate(long time) {
        super(new Datetime(time).getDate());
    }

    public FastDate(String text) {
        super(new Datetime(text).getDate());
    }

    @Override
    public String toString() {
        return isEmpty() ? "" : getDate();
    }
}
