package cn.cerc.mis.security;

/** Stand-in for the cn.cerc framework: the groups of a module's menu. */
public enum MenuGroupEnum {
    日常操作, 基本设置, 选购菜单
}
