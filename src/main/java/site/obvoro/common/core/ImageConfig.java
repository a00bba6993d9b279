package site.obvoro.common.core;

/** The addresses of the pages' shared images (served from images/ beside the pages). */
public class ImageConfig {

    /** The mark of a system administrator. */
    public static String ADMIN() {
        return "images/admin.svg";
    }

    /** The arrow that opens a list downwards. */
    public static String twoArrowDown() {
        return "images/twoArrowDown.svg";
    }
}
