/*
 * Holds the two tokens of a BooleanSelector and turns an argument string into a Boolean. create is
 * the only way to build one, so both tokens always come from an annotation.
 */
package kd.bos.xcache.server.cmd.parser;

import kd.bos.xcache.server.cmd.model.anntation.BooleanSelector;

/**
 * Maps the two tokens of a BooleanSelector to true and false, ignoring case.
 */
public class BoolParamMetadata {

    private final String trueValue;
    private final String falseValue;

    private BoolParamMetadata(String trueValue, String falseValue) {
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }

    public static BoolParamMetadata create(BooleanSelector selector) {
        return new BoolParamMetadata(selector.trueValue(), selector.falseValue());
    }

    /**
     * Null when the value is neither token.
     */
    public Boolean parseValue(String value) {
        // The true token is tested first, so it wins if both tokens match. With tokens ON and OFF,
        // "on" gives TRUE, "Off" gives FALSE and "maybe" gives null; a null value also gives null,
        // since equalsIgnoreCase returns false for null.
        if (trueValue.equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        }
        if (falseValue.equalsIgnoreCase(value)) {
            return Boolean.FALSE;
        }
        return null;
    }
}
