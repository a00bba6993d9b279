package cn.cerc.ui.plugins;

/** Stand-in for the cn.cerc framework: marks an interface that a plugin (a bean) may implement. */
public interface PluginsImpl {
}
