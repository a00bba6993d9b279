package cn.cerc.mis.ado;

/** Stand-in for the cn.cerc framework: whether a record is in use, stored as its ordinal. */
public enum UsedEnum {
    未使用, 使用中, 已停用
}
