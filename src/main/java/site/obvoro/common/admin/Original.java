package site.obvoro.common.admin;

/**
 * The product line a corp came from, stored as its ordinal in s_ourinfo.Original_.
 */
public enum Original {
    通用, FPL
}
