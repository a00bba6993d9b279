package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the cn.cerc framework: who may run a form or service: "guest" anyone, "users" any
 * signed-in user, any other code a user who holds that right.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Permission {
    String GUEST = "guest";
    String USERS = "users";

    String value() default USERS;
}
