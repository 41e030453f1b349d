/*
 * Runtime-visible field marker giving the option token that a field is bound to.
 */
package kd.bos.xcache.server.cmd.model.anntation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionParameter {
    String option();

    /**
     * NxArgs sets this for its Boolean flags; ExpireArgs leaves it off for its Long values.
     */
    boolean optionAsValue() default false;
}
