package kd.bos.xcache.server.cmd.parser;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Describes a group of single options that together fill one field. Whichever member option
 * appears is parsed into a fresh instance of parameterClass, and that instance is stored in field.
 * Its display name joins the members' display names with " | ". Example: members shown as A and B
 * give "A | B", and this text is computed once in the constructor.
 */
public class CompOptionParamMetadata implements OptionParameterMetadata {

    private final Class<?> parameterClass;
    private final Field field;
    private final ParameterType valueType;
    private final LinkedHashMap<String, SingleOptionParameterMetadata> optionParameters;
    private final String displayName;


    public CompOptionParamMetadata(Class<?> parameterClass, Field field, ParameterType valueType, LinkedHashMap<String, SingleOptionParameterMetadata> optionParameters) {
        this.parameterClass = parameterClass;
        this.field = field;
        this.valueType = valueType;
        this.optionParameters = optionParameters;
        // Computed last because it reads the member map assigned just above.
        this.displayName = atomicCompOptionParameterUsage();
    }

    public LinkedHashMap<String, SingleOptionParameterMetadata> getOptionParameters() {
        return optionParameters;
    }

    /**
     * Returns the live key set, which usage building uses to skip the group's other keys once the
     * group has been printed.
     */
    public Set<String> options() {
        return optionParameters.keySet();
    }

    public SingleOptionParameterMetadata getOptionParameter(String option) {
        return optionParameters.get(option);
    }

    private String atomicCompOptionParameterUsage() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (SingleOptionParameterMetadata each : optionParameters.values()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(" | ");
            }
            sb.append(each.getDisplayName());
        }
        return sb.toString();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public ParameterType getValueType() {
        return valueType;
    }

    @Override
    public String getFieldName() {
        return field.getName();
    }

    public Class<?> getParameterClass() {
        return parameterClass;
    }
}
