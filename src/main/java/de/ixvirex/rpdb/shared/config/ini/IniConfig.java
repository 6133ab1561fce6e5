package de.ixvirex.rpdb.shared.config.ini;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a method of a config file to a key of an INI section.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IniConfig {

    /**
     * The section without brackets
     */
    String section();

    /**
     * The key in the section; empty for the whole section as a map
     */
    String key();

    /**
     * true, if the value is a comma separated list
     */
    boolean list() default false;
}
