package cn.cerc.ui.ssr.block;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;

/**
 * Stand-in for the cn.cerc framework: one row of a phone card with a fixed number of slots; its
 * name (VuiBlock310101, ...) tells the layout. Setting a slot again replaces what it showed.
 */
public abstract class VuiBlock {
    private final SsrChunkItem[] slots;

    protected VuiBlock(VuiChunk chunk, int size) {
        this.slots = new SsrChunkItem[size];
        chunk.addBlock(this);
    }

    protected void slot(int index, SsrChunkItem item) {
        slots[index] = item;
    }

    void output(HtmlWriter html, DataSet dataSet, boolean strict) {
        html.print("<div class=\"%s\">", getClass().getSimpleName());
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null)
                continue;
            if (strict && !slots[i].field().isEmpty() && !dataSet.current().exists(slots[i].field()))
                throw new IllegalStateException("field not found: " + slots[i].field());
            html.print("<span class=\"slot%s\">", i);
            slots[i].output(html, dataSet);
            html.print("</span>");
        }
        html.print("</div>");
    }
}
