package cn.cerc.mis.other;

/** Stand-in for the cn.cerc framework: a kind of buffer; its keys start with getStartingPoint() + ordinal(). */
public interface IBufferKey {
    int getStartingPoint();

    int ordinal();
}
