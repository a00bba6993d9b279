package site.obvoro.common.core;

/** The addresses of the shared files (icons and the like), served from images/ beside the pages. */
public class ObvoroOss {

    public static String getCommonFile(String file) {
        return "images/" + file;
    }
}
