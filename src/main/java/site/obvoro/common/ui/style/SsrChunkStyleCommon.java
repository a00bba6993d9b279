package site.obvoro.common.ui.style;

import java.util.function.Supplier;

import cn.cerc.ui.ssr.block.SsrChunkItem;

/** The module's own kinds of phone-card slots, drawn from a supplier at the moment of drawing. */
public class SsrChunkStyleCommon {

    /** HTML of its own. */
    public SsrChunkItem getCustomString(String title, String field, Supplier<String> html) {
        return new SsrChunkItem(title, field).html(html);
    }

    /** A text with its title. */
    public SsrChunkItem getCustomRowString(String title, String field, Supplier<String> text) {
        return new SsrChunkItem(title, field).text(text);
    }
}
