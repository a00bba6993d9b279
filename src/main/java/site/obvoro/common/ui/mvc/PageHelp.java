/*
 * Loads a page's help text from the classpath, reading the resource help/<pageCode>.txt. Each
 * non-blank line is added to the toolbar's help section, which is created on first use.
 */
package site.obvoro.common.ui.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import site.obvoro.common.ui.parts.UIToolbar;

/** The help of a page: the lines of the resource help/&lt;pageCode&gt;.txt, in the toolbar's help section. */
public class PageHelp {

    public static void get(UIToolbar toolbar, String pageCode) {
        try (InputStream in = PageHelp.class.getClassLoader().getResourceAsStream("help/" + pageCode + ".txt")) {
            // When there is no help file, nothing is added and the toolbar gets no help section.
            if (in == null)
                return;
            // The text is read as UTF-8, and \R splits on any line-break style, so CRLF and LF
            // files give the same lines.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (!line.isBlank())
                    toolbar.getSheetHelp().addLine(line);
            }
        } catch (IOException e) {
            // Read failures surface as unchecked exceptions, so callers declare nothing.
            throw new UncheckedIOException(e);
        }
    }
}
