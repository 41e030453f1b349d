/*
 * Builds, from a command type and its parameter metadata, the usage text and the arity that the
 * parser checks the argument count against. Both values are computed once in the constructor and
 * then only read. A non-negative arity demands an exact count, and a negative one demands at least
 * that many. The count includes the command name.
 */
package kd.bos.xcache.server.cmd.parser;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.protocol.CommandType;

/** 
 * 命令元数据
 */
public class CommandMetadata<T extends Command> extends CompParamMetadata<T> {

    private String usage;
    private CommandType commandType;

    private int arity;

    /**
     * Reuses the class, order parameters and options of an existing composite metadata, so a
     * parsed parameter description can serve directly as a command.
     */
    public CommandMetadata(CommandType commandType, CompParamMetadata compParamMetadata) {
        this(commandType, compParamMetadata.getParameterClass(),
                compParamMetadata.getOrderParameters(),
                compParamMetadata.getOptionParameters());
    }

    public CommandMetadata(CommandType commandType,
                           Class<T> commandClass,
                           List<OrderParameterMetadata> orderParameters,
                           LinkedHashMap<String, OptionParameterMetadata> optionParameters) {
        super(commandClass, orderParameters, optionParameters);
        this.commandType = commandType;
        // The parameter usage already puts a space before each part, so the command type's string
        // form is joined to it directly.
        this.usage = String.format("%s%s", commandType, parameterUsage());
        // Must run after the super constructor, which stores the parameter lists that the arity is
        // derived from.
        this.arity = calculateArity(orderParameters, optionParameters);
    }

    public String getUsage() {
        return usage;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public int getArity() {
        return arity;
    }

    private int calculateArity(List<OrderParameterMetadata> orderParameters,
                               LinkedHashMap<String, OptionParameterMetadata> optionParameters) {
        // Any declared option, or any optional or list order parameter (also inside nested
        // required composites), makes the count a minimum rather than an exact value.
        boolean isParameterCountAtLeastMode =
                !optionParameters.isEmpty() ||
                        isParameterCountAtLeastMode(orderParameters);
        // Example: required KEY and LONG with no options gives 2 + 1 = 3, so arity 3. Adding one
        // option keeps the count at 3 but returns -3.
        int paramCount = calculateParamsArity(orderParameters) + 1; // 1是命令名称
        return isParameterCountAtLeastMode ?
                - paramCount // 采用, 最少参数个数判定
                : paramCount; // 采取, 恰好参数个数判定
    }

    private boolean isParameterCountAtLeastMode(List<OrderParameterMetadata> parameters) {
        for (OrderParameterMetadata each : parameters) {
            if (isParameterCountAtLeastMode(each)) {
                return true;
            }
        }
        return false;
    }

    private boolean isParameterCountAtLeastMode(OrderParameterMetadata orderParameterMetadata) {
        // A composite that is neither optional nor a list switches the mode only if one of its own
        // order parameters does, checked recursively.
        return orderParameterMetadata.isOptional()
                || orderParameterMetadata.isList()
                || (ParameterType.COMPOSITE == orderParameterMetadata.getValueType() &&
                isParameterCountAtLeastMode(orderParameterMetadata.getCompParamMetadata().getOrderParameters()));
    }

    /**
     * An optional parameter counts 0. A required composite counts the sum of its members. A list
     * counts 1 because its first element is required.
     */
    private int calculateParamsArity(OrderParameterMetadata orderParameterMetadata) {
        if (!orderParameterMetadata.isOptional() && ParameterType.COMPOSITE == orderParameterMetadata.getValueType()) {
            return calculateParamsArity(orderParameterMetadata.getCompParamMetadata().getOrderParameters());
        }
        return orderParameterMetadata.isOptional() ? 0 : 1;
    }

    private int calculateParamsArity(List<OrderParameterMetadata> parameters) {
        return parameters.stream().mapToInt(this::calculateParamsArity).sum();
    }
}
