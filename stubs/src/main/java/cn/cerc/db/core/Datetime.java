package cn.cerc.db.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Stand-in for the cn.cerc framework: a point in time, written as yyyy-MM-dd HH:mm:ss. */
public class Datetime implements Comparable<Datetime> {
    public enum DateType {
        Year, Month, Day, Hour, Minute, Second
    }

    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd" };
    private final long time;

    public Datetime() {
        this(System.currentTimeMillis());
    }

    public Datetime(long time) {
        this.time = time;
    }

    public Datetime(Date date) {
        this(date.getTime());
    }

    public Datetime(String text) {
        this(parse(text));
    }

    private static long parse(String text) {
        if (text == null || text.isBlank())
            return 0;
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                sdf.setLenient(false);
                return sdf.parse(text.length() > 19 ? text.substring(0, 19) : text).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    public long getTimestamp() {
        return time;
    }


    public boolean isEmpty() {
        return time == 0;
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public String getDate() {
        return format("yyyy-MM-dd");
    }

    public String getTime() {
        return format("HH:mm:ss");
    }

    public String getYearMonth() {
        return format("yyyyMM");
    }

    private Calendar calendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    public Datetime inc(DateType type, int offset) {
        Calendar cal = calendar();
        int field = switch (type) {
        case Year -> Calendar.YEAR;
        case Month -> Calendar.MONTH;
        case Day -> Calendar.DAY_OF_MONTH;
        case Hour -> Calendar.HOUR_OF_DAY;
        case Minute -> Calendar.MINUTE;
        case Second -> Calendar.SECOND;
        };
        cal.add(field, offset);
        return new Datetime(cal.getTimeInMillis());
    }


    public Datetime toMonthBof() {
        return new Datetime(format("yyyy-MM-01"));
    }

    public Datetime toMonthEof() {
        Calendar cal = calendar();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Datetime(new Datetime(cal.getTimeInMillis()).getDate() + " 23:59:59");
    }

    public FastDate toFastDate() {
        return new FastDate(time);
    }

    @Override
    public int compareTo(Datetime other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Datetime other && other.time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return isEmpty() ? "" : format("yyyy-MM-dd HH:mm:ss");
    }
}
