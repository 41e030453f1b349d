/*
 * Builds the parse metadata for a command by reflection over its fields. Fields marked
 * @OrderParameter become positional parameters, and fields marked @OptionParameter or
 * @CompositeOptionParameter become option parameters. The public build entry creates a one-shot
 * RealBuilder. It starts at the command's own class and recurses into any field whose type carries
 * @CompositeParameter, producing nested CompParamMetadata. One set of already seen option names is
 * threaded through the whole recursion, so an option name may appear only once across the command
 * and all its nested composite types. Value types are classified by type name, and a failed class
 * load ends as an UnExceptedException.
 */
package kd.bos.xcache.server.cmd.parser;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.cmd.model.anntation.BooleanSelector;
import kd.bos.xcache.server.cmd.model.anntation.CompositeOptionParameter;
import kd.bos.xcache.server.cmd.model.anntation.CompositeParameter;
import kd.bos.xcache.server.cmd.model.anntation.OptionParameter;
import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.exception.CacheServerRuntimeException;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.exception.InvalidArgumentException;
import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.util.Fields;

public class MetadataBuilder {

  private MetadataBuilder() {
  }

  /**
   * Each call builds fresh metadata and nothing is cached here, so a caller that needs it
   * repeatedly must keep the result.
   */
  public static <T extends Command> CommandMetadata<T> build(T command) {
    return new RealBuilder<>(command).build();
  }

  private static class RealBuilder<T extends Command> {

    private final T command;

    public RealBuilder(T command) {
      this.command = command;
    }

    /**
     * Starts the recursion with an empty option set and the command class's field map. Any
     * ClassNotFoundException thrown by a Class.forName call further down the tree is turned into
     * an UnExceptedException that names the command class.
     */
    public <T extends Command> CommandMetadata<T> build() {
      Class<T> clazz = (Class<T>) command.getClass();
      Map<String, Field> fieldMap = Fields.getFields(clazz);
      try {
        CompParamMetadata compParamMetadata = generateCompParamMetadata(new HashSet<>(),
            fieldMap, clazz);
        return new CommandMetadata<>(command.type(), compParamMetadata);
      } catch (ClassNotFoundException e) {
        throw new UnExceptedException(e,
            String.format("error when generate metadata for [%s]", clazz.getName()));
      }
    }

    private List<OrderParameterMetadata> generateOrderParameters(
        final Map<String, Field> fieldMap, Set<String> parsedOptions)
        throws ClassNotFoundException {
      Map<Integer, OrderParameterMetadata> metadataMap = new HashMap<>(fieldMap.size());

      // 解析有序命令
      for (Field field : fieldMap.values()) {
        OrderParameter parameter = field.getAnnotation(OrderParameter.class);
        if (null == parameter) {
          continue;
        }
        // For a List or Optional field the element type, not the container, decides the value
        // type; the list and optional flags are recorded separately.
        Type filedType = getRealType(field);
        OrderParameterMetadata metadata = new OrderParameterMetadata(
            parameter.order(),
            isOptional(field),
            parameter.displayName(),
            field,
            isList(field),
            getParameterValueType(filedType)
        );

        // 处理布尔类型的命令参数
        if (ParameterType.BOOLEAN == metadata.getValueType()) {
          // A boolean positional parameter cannot be described without a BooleanSelector, so
          // building fails rather than leaving the boolean metadata unset.
          BooleanSelector booleanSelector = field.getAnnotation(BooleanSelector.class);
          if (null == booleanSelector) {
            throw new CacheServerRuntimeException(ErrorCode.ERROR,
                String.format("Boolean field[%s] should has annotation [%s]", field.getName(),
                    BooleanSelector.class.getSimpleName()));
          }
          metadata.setBoolParamMetadata(BoolParamMetadata.create(booleanSelector));
        }

        // 处理组合结构类型的命令参数
        if (ParameterType.COMPOSITE == metadata.getValueType()) { // 表示这是一个组合型命令
          // For a nested composite, the element class is loaded by name and its own order and
          // option metadata is built, sharing parsedOptions so its option names clash with outer
          // ones.
          Class<?> realTypeClass = Class.forName(filedType.getTypeName());
          Map<String, Field> parameterFields = Fields.getFields(realTypeClass);
          CompParamMetadata compParamMetadata = generateCompParamMetadata(parsedOptions,
              parameterFields, realTypeClass);
          metadata.setCompParamMetadata(compParamMetadata);
        }

        // Two fields with the same order, for example both order 1, would make the position
        // ambiguous, so building fails and the message names both fields and the command class.
        if (metadataMap.containsKey(metadata.getOrder())) {
          throw new InvalidArgumentException(
              String.format("Duplicate order [%s] with [%s] and [%s] in [%s].",
                  metadata.getOrder(), metadata.getFieldName(),
                  metadataMap.get(metadata.getOrder()).getFieldName(), getCommandClassName()));
        }

        metadataMap.put(metadata.getOrder(), metadata);
      }

      // Sorting the integer keys gives the positional sequence; the map values are then read in
      // that order.
      return metadataMap.keySet().stream().sorted().map(metadataMap::get)
          .collect(Collectors.toList());

    }

    private String getCommandClassName() {
      return command.getClass().getSimpleName();
    }

    /**
     * Builds both halves of one level's metadata. Order parameters go first, so the options of
     * nested composite positional parameters enter parsedOptions before this level's own options
     * are checked.
     */
    private CompParamMetadata generateCompParamMetadata(Set<String> parsedOptions,
        Map<String, Field> parameterFields, Class<?> realTypeClass)
        throws ClassNotFoundException {
      List<OrderParameterMetadata> orderParameterMetadataList = generateOrderParameters(
          parameterFields, parsedOptions);
      LinkedHashMap<String, OptionParameterMetadata> optionParameterMetadataMap = generateOptionParameters(
          parameterFields, parsedOptions);
      return new CompParamMetadata<>(realTypeClass,
          orderParameterMetadataList,
          optionParameterMetadataMap);
    }

    private LinkedHashMap<String, OptionParameterMetadata> generateOptionParameters(
        final Map<String, Field> fieldMap, Set<String> parsedOptions)
        throws ClassNotFoundException {
      LinkedHashMap<String, OptionParameterMetadata> result = new LinkedHashMap<>();
      for (Field field : fieldMap.values()) {
        generateSingleOptionParameter(parsedOptions, field, result);
        generateCompOptionParameter(parsedOptions, field, result);
      }

      return result;
    }

    private void generateSingleOptionParameter(Set<String> parsedOptions, Field field,
        LinkedHashMap<String, OptionParameterMetadata> result) throws ClassNotFoundException {
      OptionParameter parameter = field.getAnnotation(OptionParameter.class);
      if (null == parameter) {
        return;
      }
      Type filedType = getRealType(field);
      SingleOptionParameterMetadata metadata = new SingleOptionParameterMetadata(
          parameter.option(),
          parameter.optionAsValue(),
          field,
          getParameterValueType(filedType)
      );
      // Option names are already upper case at this point, so 'ex' and 'EX' on two fields count as
      // the same option and the second one fails.
      checkOption(parsedOptions, metadata.getOption());
      result.put(metadata.getOption(), metadata);
      // Recording the name after the put lets later fields, including fields in other nested
      // composites, detect the clash.
      parsedOptions.add(metadata.getOption());
    }

    private void checkOption(Set<String> parsedOptions, String option) {
      if (parsedOptions.contains(option)) {
        throw new InvalidArgumentException(
            String.format("Duplicate option [%s] in [%s].", option, getCommandClassName()));
      }
    }

    private void generateCompOptionParameter(Set<String> parsedOptions, Field field,
        LinkedHashMap<String, OptionParameterMetadata> result) throws ClassNotFoundException {
      CompositeOptionParameter parameter = field.getAnnotation(CompositeOptionParameter.class);
      if (null == parameter) {
        return;
      }
      Type filedType = getRealType(field);
      ParameterType parameterType = getParameterValueType(filedType);
      // A composite option must point at a type annotated @CompositeParameter; any other value
      // type is rejected before its class is loaded.
      if (ParameterType.COMPOSITE != parameterType) {
        throw new InvalidArgumentException(String.format(
            "%s#%s with CompositeOptionParameter annotation should be an CompositeParameter, but was %s",
            field.getDeclaringClass().getSimpleName(), field.getName(), filedType.getTypeName()));
      }
      Class<?> realTypeClass = Class.forName(filedType.getTypeName());
      Map<String, Field> parameterFields = Fields.getFields(realTypeClass);
      // The recursive call checks and records every nested option name in parsedOptions as it
      // goes, so a nested name that repeats an outer one fails there.
      LinkedHashMap<String, OptionParameterMetadata> optionParameterMetadataMap =
          generateOptionParameters(parameterFields, parsedOptions);
      LinkedHashMap<String, SingleOptionParameterMetadata> singleOptionParameterMetadataMap = new LinkedHashMap<>();
      for (Map.Entry<String, OptionParameterMetadata> each : optionParameterMetadataMap.entrySet()) {
        // Only one level of composite options is allowed, so a @CompositeOptionParameter inside
        // the composite type is rejected.
        if (each.getValue() instanceof CompOptionParamMetadata) {
          throw new InvalidArgumentException(String.format(
              "%s was an CompositeOptionParameter object, must not contains any CompositeOptionParameter(on %s) fields.",
              field.getDeclaringClass().getSimpleName(), each.getValue().getFieldName()));
        }
        singleOptionParameterMetadataMap.put(each.getKey(),
            (SingleOptionParameterMetadata) each.getValue());
      }
      // A composite type with zero or one nested single option is rejected; at least two are
      // required.
      if (singleOptionParameterMetadataMap.size() < 2) {
        throw new InvalidArgumentException(String.format(
            "%s(%s#%s) requires at least two option parameters, but was %s",
            realTypeClass.getSimpleName(), field.getDeclaringClass().getSimpleName(),
            field.getName(), singleOptionParameterMetadataMap.size()));
      }
      CompOptionParamMetadata compOptionParamMetadata = new CompOptionParamMetadata(
          realTypeClass,
          field,
          parameterType,
          singleOptionParameterMetadataMap);

      // Every nested option name maps to the same CompOptionParamMetadata, so a lookup by either
      // EX or PX, for a type with those two options, returns the same composite. Adding the names
      // to parsedOptions again does no harm, because the recursion already added them.
      for (String option : optionParameterMetadataMap.keySet()) {
        result.put(option, compOptionParamMetadata);
        parsedOptions.add(option);
      }
    }

    /**
     * Returns the first type argument for a List or Optional field, so List<Long> gives Long; any
     * other field gives its declared class.
     */
    private Type getRealType(Field field) {
      if (isList(field) || isOptional(field)) {
        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        return parameterizedType.getActualTypeArguments()[0];
      }
      return field.getType();
    }

    private ParameterType getParameterValueType(Type type) throws ClassNotFoundException {
      String name = type.getTypeName();
      if (name.equals("long") || Long.class.getName().equals(name)) {
        return ParameterType.LONG;
      }

      if (name.equals(Key.class.getName())) {
        return ParameterType.KEY;
      }

      if (name.equals(BufferString.class.getName())) {
        return ParameterType.BUFFER_STRING;
      }

      if (name.equals(String.class.getName())) {
        return ParameterType.STRING;
      }

      if (name.equals("boolean") || Boolean.class.getName().equals(name)) {
        return ParameterType.BOOLEAN;
      }

      // 判断是否可以表示为复合类型
      CompositeParameter compositeParameter = tryGetCompositeParameter(type);
      if (compositeParameter != null) {
        return ParameterType.COMPOSITE;
      }

      throw new CacheServerRuntimeException(ErrorCode.ERROR, "Unknown parameter type " + type);
    }

    private CompositeParameter tryGetCompositeParameter(Type type) throws ClassNotFoundException {
      Class<?> clazz = Class.forName(type.getTypeName());
      return clazz.getAnnotation(CompositeParameter.class);
    }

    private boolean isList(Field field) {
      // True when a List value fits the field's declared type, as for a field declared List<Key>.
      return field.getType().isAssignableFrom(List.class);
    }

    private boolean isOptional(Field field) {
      return field.getType().isAssignableFrom(Optional.class);
    }
  }

}
