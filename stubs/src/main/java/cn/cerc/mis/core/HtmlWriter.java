package cn.cerc.mis.core;

/**
 * Stand-in for the cn.cerc framework: collects the HTML of a page. print and println format their
 * text as String.format does when arguments are given, and write it as it is when none are.
 */
public class HtmlWriter {
    private final StringBuilder builder = new StringBuilder();

    public HtmlWriter print(String text, Object... args) {
        builder.append(args.length == 0 ? text : String.format(text, args));
        return this;
    }

    public HtmlWriter println(String text, Object... args) {
        return print(text, args).print("\n");
    }

    /** The text with the characters that HTML gives a meaning to written as entities. */
    public static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
