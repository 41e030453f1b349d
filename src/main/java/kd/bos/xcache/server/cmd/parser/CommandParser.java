/*
 * Turns a request's command and argument values into a populated command object, driven by
 * per-command metadata looked up from a shared map. For each request a fresh single-use RealParser
 * checks the argument count against the arity. It then fills fields by reflection: order
 * parameters first, then named options, then empty Optionals for anything left unset. Nested
 * composites are parsed recursively onto a stack of targets. On every error path the parser
 * releases the unconsumed arguments and any releasable targets before the exception is thrown.
 */
package kd.bos.xcache.server.cmd.parser;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.common.Releasable;
import kd.bos.xcache.server.exception.CommandInvalidException;
import kd.bos.xcache.server.exception.CommandLongArgFormatException;
import kd.bos.xcache.server.exception.CommandSyntaxErrorException;
import kd.bos.xcache.server.exception.CommandWrongArgNumException;
import kd.bos.xcache.server.exception.UnsupportedCommandException;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Request;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.util.ByteBufUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 命令解析器
 */
public class CommandParser {
    private static final Logger log = LoggerFactory.getLogger(CommandParser.class);

    private final Map<CommandType, CommandMetadata> metadataMap;

    public CommandParser(Map<CommandType, CommandMetadata> metadataMap) {
        this.metadataMap = metadataMap;
    }

    public Command parse(Request request) throws CommandInvalidException {
        try {
            // The map is only read here, so one parser instance can serve every request whose
            // metadata it holds.
            CommandMetadata commandMetadata = metadataMap.get(request.getCommand());
            if (null == commandMetadata) {
                // Arguments are released before the throw because no parser takes ownership of
                // them on this path.
                clearRequest(request);
                throw new UnsupportedCommandException(request.getCommand().name());
            }
            return new RealParser<>(commandMetadata, (List) request.getArgs()).parse();
        } catch (ReflectiveOperationException e) {
            clearRequest(request);
            log.warn(String.format("Error occurred when parse command %s", request.getCommand().name()), e);
            throw new UnsupportedCommandException(request.getCommand().name(), e);
        }
    }

    private void clearRequest(Request request) {
        if (request.getArgs() != null) {
            for (Value value : request.getArgs()) {
                value.release();
            }
        }
    }


    /**
     * Holds the cursor state for one request and must not be reused: argIndex only moves forward,
     * and targets tracks every object still being filled.
     */
    private static class RealParser<T extends Command> {

        private final CommandMetadata<T> commandMetadata;
        private final List<Value<?>> args;
        private final int argSize;
        private int argIndex = 0;
        /**
         * A stack of objects under construction, outermost at the bottom, so that releaseValues
         * can release partly built nested targets as well as the command itself.
         */
        private final Deque<Object> targets = new LinkedList<>();

        public RealParser(CommandMetadata<T> commandMetadata, List<Value<?>> args) {
            this.commandMetadata = commandMetadata;
            // Parsing reads arguments by index, so any other list type is copied into an ArrayList
            // first.
            this.args = args instanceof ArrayList ? args : new ArrayList(args);
            this.argSize = args.size();
        }

        public Command parse() throws CommandInvalidException, ReflectiveOperationException {
            checkArgsCount();
            return doParse(commandMetadata, true);
        }

        private void checkArgsCount() throws CommandWrongArgNumException {
            // argSize excludes the command name, hence the minus one. Example: arity 3 needs
            // exactly 2 arguments, and arity -2 needs at least 1.
            if (commandMetadata.getArity() >= 0 && argSize != commandMetadata.getArity() - 1 || // 恰好参数个数
                    (commandMetadata.getArity() < 0 && argSize < - (commandMetadata.getArity() + 1))) { // 至少参数个数
                throw wrongNumberArgs();
            }
        }

        private <V> V doParse(CompParamMetadata<V> compParamMetadata, boolean isFirstLevel)
                throws ReflectiveOperationException, CommandInvalidException {
            // 1. 命令参数转换为命令状态
            V target = compParamMetadata.getParameterClass().newInstance();
            // Pushed before any field is set, so an error inside this level or a nested one
            // releases this target too.
            targets.push(target);
            // 1.2 有序参数解析与状态设置
            Iterator<OrderParameterMetadata> pIterator = compParamMetadata.getOrderParameters().listIterator();
            // The inner call itself loops until arguments or order parameters run out, so this
            // loop normally makes one pass.
            while (hasArgs() && pIterator.hasNext()) {
                parseOrderParametersAndFillingFields(pIterator, target);
            }
            // 1.3 可选参数解析与状态设置
            LinkedHashMap<String, OptionParameterMetadata> optionParameters = compParamMetadata.getOptionParameters();
            Set<String> parsedOptions = new HashSet<>(); // 已经解析过的选项集合
            while (hasArgs()) {
                // This reads the command-level longest option length, not the current composite's.
                // Zero means the command declares no options, so any leftover argument is an
                // excess.
                if (commandMetadata.getMaxOptionLen() > 0) {
                    tryToParseOptionParameters(optionParameters, target, parsedOptions);
                } else {
                    if (isFirstLevel) { // 如果是执行命令的第一个【主】参数, 但是报错信息需要针对命令进行说明, 故需要抛出错误, 否则视为嵌套参数, 不需抛出错误
                        throw wrongNumberArgs();
                    } else {
                        break;
                    }
                }
            }
            // 2.1 对未处理的可选命令置空
            while (pIterator.hasNext()) {
                OrderParameterMetadata orderParameterMetadata = pIterator.next();
                if (!orderParameterMetadata.isOptional()) {
                    throw wrongNumberArgs();
                }
                setParameterValue(orderParameterMetadata, target, Optional.empty());
            }
            // 2.2 对未处理的可选参数置空
            if (parsedOptions.size() < optionParameters.size()) {
                for (Map.Entry<String, OptionParameterMetadata> each : optionParameters.entrySet()) {
                    if (!parsedOptions.contains(each.getKey())) {
                        setParameterValue(each.getValue(), target, Optional.empty());
                    }
                }
            }
            // Popped only on success, so after a normal return the stack again holds just the
            // enclosing targets.
            targets.pop();
            return target;
        }

        private <V> void tryToParseOptionParameters(LinkedHashMap<String, OptionParameterMetadata> optionParameters,
                                                    V target,
                                                    Set<String> parsedOptions) throws CommandInvalidException, InstantiationException, IllegalAccessException {
            // A value longer than the longest option name cannot be an option. Checking the byte
            // count first avoids decoding it.
            if (args.get(argIndex).getBuffer().readableBytes() > commandMetadata.getMaxOptionLen()) {
                throw syntaxError();
            }
            String option = peekOption(args.get(argIndex));
            // Matching ignores case by upper-casing the input, so the map keys are expected to be
            // upper case.
            if (option != null) option = option.toUpperCase();
            if (!optionParameters.containsKey(option)) {
                throw syntaxError();
            }
            // 可选参数不能被解析两次
            if (parsedOptions.contains(option)) {
                throw syntaxError();
            }
            // The option name argument is released and skipped here; its value, if any, is read
            // next.
            skipOneArgs();
            OptionParameterMetadata optionParameterMetadata = optionParameters.get(option);
            if (optionParameterMetadata instanceof SingleOptionParameterMetadata) {
                SingleOptionParameterMetadata singleOptionParameterMetadata = (SingleOptionParameterMetadata) optionParameterMetadata;
                parseSingleOptionParameter(target, singleOptionParameterMetadata);
                parsedOptions.add(singleOptionParameterMetadata.getOption());
            } else {
                CompOptionParamMetadata compOptionParamMetadata = (CompOptionParamMetadata) optionParameterMetadata;
                Object compTarget = compOptionParamMetadata.getParameterClass().newInstance();
                // A composite option fills its own object. All other options in its group are then
                // marked parsed and set empty, so giving a second option from the same group later
                // hits the duplicate check as a syntax error.
                parseSingleOptionParameter(compTarget, compOptionParamMetadata.getOptionParameter(option));
                parsedOptions.add(option);
                for (Map.Entry<String, SingleOptionParameterMetadata> each : compOptionParamMetadata.getOptionParameters().entrySet()) {
                    if (!parsedOptions.contains(each.getKey())) {
                        setParameterValue(each.getValue(), compTarget, Optional.empty());
                        parsedOptions.add(each.getKey());
                    }
                }
                setParameterValue(compOptionParamMetadata, target, Optional.of(compTarget));
            }
        }

        private <V> void parseSingleOptionParameter(V target, SingleOptionParameterMetadata optionParameterMetadata) throws CommandInvalidException {
            // A flag option consumes no further argument; any other option needs one value after
            // its name.
            if (!hasArgs() && !optionParameterMetadata.isOptionAsValue()) {
                throw wrongNumberArgs();
            }
            parseSingleOptionAndFillingField(optionParameterMetadata, target);
        }

        private void skipOneArgs() {
            args.get(argIndex ++).release();
        }


        private <V> void parseSingleOptionAndFillingField(SingleOptionParameterMetadata optionParameterMetadata,
                                                          V target) throws CommandInvalidException {
            // Flags are stored as Optional.of(true). Valued options consume one more argument.
            Object value = optionParameterMetadata.isOptionAsValue() ? Optional.of(true) :
                    parseSingleOptionParameter(args.get(argIndex ++), optionParameterMetadata);
            setParameterValue(optionParameterMetadata, target, value);
        }

        private String peekOption(Value<?> value) {
            // Decodes the whole readable content of the argument as the option name.
            return ByteBufUtil.subString(value.getBuffer(), value.getBuffer().readableBytes());
        }

        private Object parseSingleOptionParameter(Value<?> arg, SingleOptionParameterMetadata optionParameterMetadata) throws CommandInvalidException {
            Object value;
            ParameterType parameterType = optionParameterMetadata.getValueType();
            // 1. 参数类型分析, 获取参数值
            if (ParameterType.LONG == parameterType) {
                try {
                    value = ValueConvertors.LONG_CONVERTOR.apply(arg);
                } catch (NumberFormatException e) {
                    releaseValues();
                    throw new CommandLongArgFormatException(optionParameterMetadata.getDisplayName(), commandMetadata.getUsage(), e);
                }
            } else if (ParameterType.STRING == parameterType) {
                value = ValueConvertors.STRING_CONVERTOR.apply(arg);
            } else {
                if (log.isWarnEnabled()) {
                    log.warn(String.format("Unsupported parameter type %s of %s for option parameter",
                            parameterType, commandMetadata.getParameterClass()));
                }
                releaseValues();
                throw new UnsupportedCommandException(commandMetadata.getCommandType().commandName());
            }
            return Optional.of(value);
        }

        private void parseOrderParametersAndFillingFields(Iterator<OrderParameterMetadata> pIterator,
                                                          Object target) throws CommandInvalidException, ReflectiveOperationException {
            while (hasArgs() && pIterator.hasNext()) {
                OrderParameterMetadata orderParameterMetadata = pIterator.next();
                Object value;
                // 2.1.1 有序枚举参数解析
                if (orderParameterMetadata.isList()) {
                    // A list takes every remaining argument, so nothing declared after it, order
                    // parameter or option, ever receives an argument.
                    List<Object> list = new ArrayList<>(argSize - argIndex);
                    // Set before it is filled, so a failure part-way releases the elements already
                    // parsed along with the target.
                    setParameterValue(orderParameterMetadata, target, list);
                    while (hasArgs()) {
                        list.add(parseOneParameter(orderParameterMetadata));
                    }
                    value = list;
                } else {
                    // 2.1.2 有序单值参数解析
                    value = parseOneParameter(orderParameterMetadata);
                }
                // A null result, for example from the boolean parser, is reported as a syntax
                // error.
                if (value == null) {
                    throw syntaxError();
                }
                setParameterValue(orderParameterMetadata, target, value);
            }
        }

        /**
         * True while unconsumed arguments remain.
         */
        private boolean hasArgs() {
            return argIndex < argSize;
        }

        private Object parseOneParameter(OrderParameterMetadata orderParameterMetadata) throws ReflectiveOperationException, CommandInvalidException {
            // 1. 参数转换为一个值
            ParameterType parameterType = orderParameterMetadata.getValueType();
            // 1.1 嵌套参数解析
            if (ParameterType.COMPOSITE == parameterType) {
                // Nested composites recurse with isFirstLevel false, so leftover arguments end the
                // nested level instead of failing the whole command.
                return doParse(orderParameterMetadata.getCompParamMetadata(), false);
            }
            return parseSingleParameter(args.get(argIndex ++), orderParameterMetadata);
        }

        private Object parseSingleParameter(Value<?> arg, OrderParameterMetadata orderParameterMetadata) throws CommandInvalidException {
            Object value;
            ParameterType parameterType = orderParameterMetadata.getValueType();
            // 1. 参数类型分析, 获取参数值
            if (ParameterType.KEY == parameterType) {
                // KEY, STRING and BOOLEAN values are each decoded from the argument; only
                // BUFFER_STRING uses its own convertor.
                value = Key.of(ValueConvertors.BINARY_STRING_CONVERTOR.apply(arg));
            } else if (ParameterType.LONG == parameterType) {
                try {
                    value = ValueConvertors.LONG_CONVERTOR.apply(arg);
                } catch (NumberFormatException e) {
                    releaseValues();
                    throw new CommandLongArgFormatException(orderParameterMetadata.getDisplayName(), commandMetadata.getUsage(), e);
                }
            } else if (ParameterType.BUFFER_STRING == parameterType) {
                value = ValueConvertors.BUFFER_STRING_CONVERTOR.apply(arg);
            } else if (ParameterType.STRING == parameterType) {
                value = ValueConvertors.BINARY_STRING_CONVERTOR.apply(arg).toString();
            } else if (ParameterType.BOOLEAN == parameterType) {
                String strValue = ValueConvertors.STRING_CONVERTOR.apply(arg);
                // Accepted spellings are defined by the parameter's boolean metadata.
                value = orderParameterMetadata.getBoolParamMetadata().parseValue(strValue);
            } else {
                if (log.isWarnEnabled()) {
                    log.warn(String.format("Unsupported parameter type %s of %s", parameterType,
                            commandMetadata.getParameterClass()));
                }
                releaseValues();
                throw new UnsupportedCommandException(commandMetadata.getCommandType().commandName());
            }
            // 2. 处理是否是可选命令
            if (orderParameterMetadata.isOptional()) {
                // Optional order parameters are wrapped so that a given value and an absent one
                // have the same field type.
                value = Optional.of(value);
            }
            return value;
        }


        /**
         * Releases state before building the exception, so call sites only need to throw it.
         */
        private CommandWrongArgNumException wrongNumberArgs() {
            releaseValues();
            return new CommandWrongArgNumException(commandMetadata.getCommandType().commandName(), commandMetadata.getUsage());
        }

        /**
         * Releases only arguments from argIndex onward; those already consumed are not released
         * here. It then drains the target stack, releasing each target that implements Releasable.
         */
        private void releaseValues() {
            while (hasArgs()) {
                args.get(argIndex ++).release();
            }
            while (!targets.isEmpty()) {
                Object target = targets.pop();
                if (Releasable.class.isAssignableFrom(target.getClass())) {
                    ((Releasable) target).release();
                }
            }
        }

        private CommandSyntaxErrorException syntaxError() {
            releaseValues();
            return new CommandSyntaxErrorException(commandMetadata.getCommandType().commandName(), commandMetadata.getUsage());
        }

        private void setParameterValue(ParameterMetadata parameterMetadata, Object target, Object value) {
            try {
                // Fields may be private, so access is forced on every call before writing.
                parameterMetadata.getField().setAccessible(true);
                parameterMetadata.getField().set(target, value);
            } catch (IllegalAccessException e) {
                releaseValues();
                log.warn(String.format("Error occurred when access %s of %s",
                        parameterMetadata.getFieldName(), target.getClass()), e);
                throw new UnsupportedCommandException(commandMetadata.getCommandType().name(), e);
            }
        }
    }
}
