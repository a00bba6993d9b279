package cn.cerc.ui.core;

/**
 * Stand-in for the cn.cerc framework: how a search condition shows: always, as the user chooses
 * (the choice kept in the user's search template), or hidden until the user opens more conditions.
 */
public enum ViewDisplay {
    默认显示, 选择显示, 默认隐藏
}
