package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the cn.cerc framework: a page's place in the menus: its module, name and group. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Webform {
    int id() default 0;

    String module();

    String name();

    MenuGroupEnum group();
}
