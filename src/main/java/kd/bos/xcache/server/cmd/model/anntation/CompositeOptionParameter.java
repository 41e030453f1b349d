/*
 * Runtime-visible field marker; SetCommand puts it on the Optional fields that hold its NxArgs and
 * ExpireArgs flag groups.
 */
package kd.bos.xcache.server.cmd.model.anntation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CompositeOptionParameter {

}
