/*
 * Describes one positional parameter of a command: its place, whether it may be absent, whether it
 * collects a list, its value type and the reflected field it fills. The constructor fixes all of
 * these, while composite and boolean details are attached afterwards through setters and stay null
 * unless set.
 */
package kd.bos.xcache.server.cmd.parser;

import java.lang.reflect.Field;

/**
 * A positional parameter. An empty display name falls back to the field name.
 */
public class OrderParameterMetadata implements ParameterMetadata {

    private final int order;
    private final boolean optional;
    private final String displayName;
    /**
     * Must not be null: the display-name fallback and getFieldName both call its getName.
     */
    private final Field field;
    private final boolean list;
    private final ParameterType valueType;

    /**
     * The only mutable state, unlike the final fields above; each of these two stays null until
     * its setter is called.
     */
    private CompParamMetadata<?> compParamMetadata;
    private BoolParamMetadata boolParamMetadata;

    public OrderParameterMetadata(int order, boolean optional, String displayName, Field field, boolean list,
                                  ParameterType valueType) {
        this.order = order;
        this.optional = optional;
        // Null and empty both fall back to the field name, so a field named password with no
        // display name shows as password.
        this.displayName = displayName == null || displayName.isEmpty() ? field.getName() : displayName;
        this.field = field;
        this.list = list;
        this.valueType = valueType;
    }

    public int getOrder() {
        return order;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isList() {
        return list;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getFieldName() {
        // Always the reflected field's own name, even when a separate display name was given.
        return field.getName();
    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public ParameterType getValueType() {
        return valueType;
    }

    public CompParamMetadata<?> getCompParamMetadata() {
        return compParamMetadata;
    }

    public void setCompParamMetadata(CompParamMetadata<?> compParamMetadata) {
        this.compParamMetadata = compParamMetadata;
    }

    public BoolParamMetadata getBoolParamMetadata() {
        return boolParamMetadata;
    }

    public void setBoolParamMetadata(BoolParamMetadata boolParamMetadata) {
        this.boolParamMetadata = boolParamMetadata;
    }
}
