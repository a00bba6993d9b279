package cn.cerc.mis.ado;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the cn.cerc framework: names an entity's table, its corp field (filled and
 * filtered from the handle) and the key fields that EntityOne.open(handle, class, values...)
 * takes in order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityKey {
    String table();

    String corp() default "";

    String[] fields() default {};
}
