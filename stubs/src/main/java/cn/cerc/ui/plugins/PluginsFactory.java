package cn.cerc.ui.plugins;

import java.util.Optional;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;

/**
 * Stand-in for the cn.cerc framework: finds the plugin, a bean of the context, that implements
 * an interface; empty when none is registered.
 */
public class PluginsFactory {

    public static <T> Optional<T> getPluginsOne(IHandle handle, Class<T> clazz) {
        if (Application.getContext() == null)
            return Optional.empty();
        return Application.getContext().getBeansOfType(clazz).values().stream().findFirst();
    }
}
