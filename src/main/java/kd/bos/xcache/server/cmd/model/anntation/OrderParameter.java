/*
 * Runtime field annotation that places a field among a command's positional arguments;
 * OrderParameterMetadata keeps the order value and resolves the display name shown for that
 * parameter.
 */
package kd.bos.xcache.server.cmd.model.anntation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A positional argument; order sorts the fields, and an empty displayName shows the field name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OrderParameter {
    int order() default 1;

    String displayName() default "";
}
