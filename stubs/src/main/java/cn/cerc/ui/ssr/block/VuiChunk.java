package cn.cerc.ui.ssr.block;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Stand-in for the cn.cerc framework: the records of a data set as a phone's cards, one a record,
 * each drawn by its blocks while the data set stands on that record. Strict: every slot's field
 * must be in the record.
 */
public class VuiChunk extends UIComponent {
    private DataSet dataSet;
    private boolean strict = true;
    private final List<VuiBlock> blocks = new ArrayList<>();

    public VuiChunk(UIComponent owner) {
        super(owner);
    }

    public VuiChunk dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public VuiChunk strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public SsrBlockStyleDefault defaultStyle() {
        return new SsrBlockStyleDefault();
    }

    void addBlock(VuiBlock block) {
        blocks.add(block);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"vuiChunk\">");
        dataSet.first();
        while (dataSet.fetch()) {
            html.print("<div class=\"chunkItem\">");
            for (VuiBlock block : blocks)
                block.output(html, dataSet, strict);
            html.print("</div>");
        }
        html.print("</div>");
    }
}
