package cn.cerc.mis.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the cn.cerc framework: a head field that a service function requires. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(DataValidates.class)
public @interface DataValidate {
    String value();

    String name() default "";

    String message() default "%s 不允许为空";
}
