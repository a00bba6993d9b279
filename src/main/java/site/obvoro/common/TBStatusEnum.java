package site.obvoro.common;

/**
 * The status of a bill, stored as its ordinal: 0 draft, 1 effective, 2 sent for approval.
 */
public enum TBStatusEnum {
    未生效, 已生效, 已送签
}
