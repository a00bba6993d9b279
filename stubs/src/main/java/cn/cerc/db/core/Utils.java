package cn.cerc.db.core;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;

/** Stand-in for the cn.cerc framework: small helpers for text and numbers. */
public class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isNumeric(String text) {
        if (isEmpty(text))
            return false;
        try {
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int strToIntDef(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String intToStr(int value) {
        return String.valueOf(value);
    }

    public static String formatFloat(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }

    /** Escapes a value written into SQL text between single quotes. */
    public static String safeString(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("'", "''");
    }

    public static String encodeURIComponent(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
