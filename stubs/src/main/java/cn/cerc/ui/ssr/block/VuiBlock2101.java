package cn.cerc.ui.ssr.block;

/** Stand-in for the cn.cerc framework: a row of a phone card with 2 slot(s). */
public class VuiBlock2101 extends VuiBlock {

    public VuiBlock2101(VuiChunk chunk) {
        super(chunk, 2);
    }

    public VuiBlock2101 slot0(SsrChunkItem item) {
        slot(0, item);
        return this;
    }

    public VuiBlock2101 slot1(SsrChunkItem item) {
        slot(1, item);
        return this;
    }
}
