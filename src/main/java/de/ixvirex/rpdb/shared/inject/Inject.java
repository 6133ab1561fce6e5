package de.ixvirex.rpdb.shared.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field the injector fills, or a method without parameters it calls once the fields are
 * filled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface Inject {

    /**
     * The name a new object is built with, e.g. the name of a logger; empty for the shared
     * instance
     */
    String name() default "";
}
