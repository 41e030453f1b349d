/*
 * Holds what is needed to build and fill one parameter object: its class, the positional order
 * parameters, and the named options keyed by option text. From these it derives the longest option
 * length, which the parser uses to screen arguments, and the usage string that CommandMetadata
 * prefixes with the command type. Usage lists the order parameters, then the options. Each part is
 * preceded by a space, and optional parts are shown in brackets.
 */
package kd.bos.xcache.server.cmd.parser;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompParamMetadata<T> {

    private final Class<T> parameterClass;

    private final List<OrderParameterMetadata> orderParameters;

    private final LinkedHashMap<String, OptionParameterMetadata> optionParameters;

    private final int maxOptionLen;


    public CompParamMetadata(Class<T> parameterClass,
                             List<OrderParameterMetadata> orderParameters,
                             LinkedHashMap<String, OptionParameterMetadata> optionParameters) {
        this.parameterClass = parameterClass;
        this.orderParameters = orderParameters;
        this.optionParameters = optionParameters;
        // Example: option keys of length 2 and 7 give 7. No options give 0, which the parser
        // treats as having no options.
        this.maxOptionLen = maxLength(optionParameters.keySet());
    }

    private int maxLength(Collection<String> options) {
        // The empty check is needed because max() on an empty stream has no value to return.
        return options.isEmpty() ? 0 : options.stream().mapToInt(String::length).max().getAsInt();
    }

    public LinkedHashMap<String, OptionParameterMetadata> getOptionParameters() {
        return optionParameters;
    }

    public int getMaxOptionLen() {
        return maxOptionLen;
    }

    protected String parameterUsage() {
        return String.format("%s%s", orderParameterUsage(orderParameters), optionParameterUsage(optionParameters));
    }

    private String optionParameterUsage(LinkedHashMap<String, OptionParameterMetadata> parameters) {
        StringBuilder sb = new StringBuilder();
        Set<String> usedOptions = new HashSet<>();
        for (Map.Entry<String, OptionParameterMetadata> each : parameters.entrySet()) {
            // A group option is registered under each of its member options. Those keys are
            // recorded once the group is printed, so the group appears only once.
            if (usedOptions.contains(each.getKey())) {
                continue;
            }
            sb.append(" ");
            // Every option is shown in brackets because options are never required.
            sb.append(String.format("[%s]", each.getValue().getDisplayName()));
            if (each.getValue() instanceof SingleOptionParameterMetadata) {
                usedOptions.add(((SingleOptionParameterMetadata) each.getValue()).getOption());
            } else {
                usedOptions.addAll(((CompOptionParamMetadata) each.getValue()).options());
            }
        }
        return sb.toString();
    }

    private String orderParameterUsage(List<OrderParameterMetadata> parameters) {
        StringBuilder sb = new StringBuilder();
        for (OrderParameterMetadata each : parameters) {
            sb.append(" ");
            sb.append(orderParameterUsage(each));
        }
        return sb.toString();
    }

    private String orderParameterUsage(OrderParameterMetadata each) {
        if (each.isList()) {
            // KEY [KEY ...]
            return String.format("%s[%s ...]",  each.isOptional() ? "" : atomicOrderParameterUsage(each) + " ",
                    atomicOrderParameterUsage(each));
        } else {
            // [KEY]
            return each.isOptional() ? String.format("[%s]", atomicOrderParameterUsage(each)) :
                    atomicOrderParameterUsage(each);
        }
    }

    private String atomicOrderParameterUsage(OrderParameterMetadata each) {
        if (ParameterType.COMPOSITE == each.getValueType()) {
            // A composite is shown as its members' usage; trim removes the leading space that each
            // member adds.
            return orderParameterUsage(each.getCompParamMetadata().getOrderParameters()).trim();
        }
        return each.getDisplayName();
    }

    public Class<T> getParameterClass() {
        return parameterClass;
    }

    public List<OrderParameterMetadata> getOrderParameters() {
        return orderParameters;
    }
}
