package site.obvoro.common.core;

/** The addresses of the outside scripts that pages load. */
public class VenderJSConfig {

    /** The charts script; the data-card stand-in draws no charts, so no file is served there. */
    public static String getEchartsOnline() {
        return "js/echarts.min.js";
    }
}
