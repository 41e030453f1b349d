/*
 * Common view of a parameter: a name to show, the field name and field it fills, and its value
 * type.
 */
package kd.bos.xcache.server.cmd.parser;

import java.lang.reflect.Field;

public interface ParameterMetadata {

  String getDisplayName();

  String getFieldName();

  Field getField();

  ParameterType getValueType();
}
