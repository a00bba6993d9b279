package cn.cerc.ui.ssr.block;

/** Stand-in for the cn.cerc framework: a row of a phone card with 1 slot(s). */
public class VuiBlock1101 extends VuiBlock {

    public VuiBlock1101(VuiChunk chunk) {
        super(chunk, 1);
    }

    public VuiBlock1101 slot0(SsrChunkItem item) {
        slot(0, item);
        return this;
    }
}
