/*
 * Runtime field annotation read through reflection; BoolParamMetadata.create copies both tokens,
 * which are later matched without regard to case, and a value that matches neither yields null.
 */
package kd.bos.xcache.server.cmd.model.anntation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The two tokens a boolean positional argument accepts.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BooleanSelector {
    String trueValue();

    String falseValue();
}
