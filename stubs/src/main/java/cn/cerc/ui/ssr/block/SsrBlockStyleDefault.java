package cn.cerc.ui.ssr.block;

import java.util.function.Supplier;

/** Stand-in for the cn.cerc framework: makes the slots of a phone card. */
public class SsrBlockStyleDefault {

    public SsrChunkItem getIt() {
        return new SsrChunkItem("", "").kind("it");
    }

    /** The record number with a checkbox named name, whose value is the record's field. */
    public SsrChunkItem getCheckboxIt(String name, String field) {
        return new SsrChunkItem(name, field).kind("checkbox");
    }

    public SsrChunkItem getOpera(Supplier<String> url) {
        return new SsrChunkItem("", "").kind("opera").url(url);
    }

    public SsrChunkItem getString2(String title, String field) {
        return new SsrChunkItem(title, field);
    }

    public SsrChunkItem getRowString2(String title, String field) {
        return new SsrChunkItem(title, field);
    }

    public SsrChunkItem getRowNumber(String title, String field) {
        return new SsrChunkItem(title, field);
    }
}
