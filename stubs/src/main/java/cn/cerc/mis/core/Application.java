package cn.cerc.mis.core;

import org.springframework.context.ApplicationContext;

/** Stand-in for the cn.cerc framework: the Spring context that holds the forms and services. */
public class Application {
    private static ApplicationContext context;

    public static void setContext(ApplicationContext context) {
        Application.context = context;
    }

    public static ApplicationContext getContext() {
        return context;
    }

    public static boolean containsBean(String name) {
        return context != null && context.containsBean(name);
    }

    public static Object getBean(String name) {
        return containsBean(name) ? context.getBean(name) : null;
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }
}
