package site.obvoro.common.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for the text of messages.
 */
public class MessageUtils {

    /** The text encoded as a browser's encodeURIComponent does: all but A-Z a-z 0-9 - _ . ! ~ * ' ( ). */
    public static String encodeURIComponent(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("%21", "!")
                .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }
}
