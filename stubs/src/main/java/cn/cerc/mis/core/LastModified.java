package cn.cerc.mis.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the cn.cerc framework: who changed a class last, and when. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LastModified {
    /** Who looks after the class. */
    String main() default "";

    String name();

    String date();
}
