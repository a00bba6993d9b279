package cn.cerc.ui.ssr.block;

/** Stand-in for the cn.cerc framework: a row of a phone card with 3 slot(s). */
public class VuiBlock310101 extends VuiBlock {

    public VuiBlock310101(VuiChunk chunk) {
        super(chunk, 3);
    }

    public VuiBlock310101 slot0(SsrChunkItem item) {
        slot(0, item);
        return this;
    }

    public VuiBlock310101 slot1(SsrChunkItem item) {
        slot(1, item);
        return this;
    }

    public VuiBlock310101 slot2(SsrChunkItem item) {
        slot(2, item);
        return this;
    }
}
