/*
 * Describes one named option parameter: its upper-cased option name, whether the name alone is the
 * value, the target field, the value type, and a usage string built once from these.
 */
package kd.bos.xcache.server.cmd.parser;

import java.lang.reflect.Field;

/**
 *  eg:  args = new String[]{ width, height, "keepRatio" }
 *  那么，{width, height}代表两个位置指定参数，必须严格指定顺序；keepRatio代表选项参数，位置任意
 *
 *  option=width/height optionAsValue=false valueType=Long
 *  option=keepRatio optionAsValue=true valueType=Boolean
 */
public class SingleOptionParameterMetadata implements OptionParameterMetadata {

  private final String option;
  private final boolean optionAsValue;
  private final Field field;
  private final ParameterType valueType;

  private final String displayName;


  public SingleOptionParameterMetadata(String option,
      boolean optionAsValue, Field field, ParameterType valueType) {
    this.option = option.toUpperCase(); // 统一使用大写格式，避免由于大小写导致的一系列问题
    this.optionAsValue = optionAsValue;
    this.field = field;
    this.valueType = valueType;

    // This must run after field is assigned, because the usage string reads the field name. For
    // example, option ex on field seconds gives 'EX seconds', or just 'EX' when optionAsValue is
    // true.
    this.displayName = atomicOptionParameterUsage();
  }

  private String atomicOptionParameterUsage() {
    return optionAsValue ? option : String.format("%s %s", option, getFieldName());
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getFieldName() {
    return field.getName();
  }

  public String getOption() {
    return option;
  }

  @Override
  public Field getField() {
    return field;
  }

  @Override
  public ParameterType getValueType() {
    return valueType;
  }

  public boolean isOptionAsValue() {
    return optionAsValue;
  }
}
