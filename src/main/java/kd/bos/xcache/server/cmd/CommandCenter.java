/*
 * Builds, once at class load, a map from each registered command type to its parsed metadata and
 * serves it to the rest of the server. Requests are parsed by one shared parser built over that
 * map, and handlers are found through a handler registry. Listing and metadata lookups hide types
 * flagged as inner commands. All state is static and set in field initializers, so the map must
 * exist before the parser that takes it.
 */
package kd.bos.xcache.server.cmd;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.xcache.server.cmd.handler.CommandHandler;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.cmd.parser.CommandMetadata;
import kd.bos.xcache.server.cmd.parser.CommandParser;
import kd.bos.xcache.server.cmd.parser.MetadataBuilder;
import kd.bos.xcache.server.cmd.registry.CommandHandlerRegistry;
import kd.bos.xcache.server.cmd.registry.CommandRegistry;
import kd.bos.xcache.server.exception.CommandInvalidException;
import kd.bos.xcache.server.exception.UnsupportedCommandException;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Request;

public class CommandCenter {
	private CommandCenter() {
	}

	private static final CommandHandlerRegistry handlerRegistry = new CommandHandlerRegistry();

	/**
	 * Static initializers run in textual order, so this must stay above defaultParser, which would
	 * otherwise be built over a null map.
	 */
	private static final Map<CommandType, CommandMetadata> metadataMap = buildMetadataMap();
	private static final CommandParser defaultParser = new CommandParser(metadataMap);

	private static Map<CommandType, CommandMetadata> buildMetadataMap() {
		CommandRegistry commandRegistry = new CommandRegistry();
		Map<CommandType, CommandMetadata> metadataMap = new EnumMap<>(CommandType.class);
		// The map is keyed by the type the built metadata reports, not by the registry key, so if
		// two entries yield the same type one replaces the other.
		for(CommandType each : commandRegistry.keys()) {
			CommandMetadata commandMetadata = MetadataBuilder.build(commandRegistry.find(each));
			metadataMap.put(commandMetadata.getCommandType(), commandMetadata);
		}
		return metadataMap;
	}

	public static CommandMetadata metadata(CommandType commandType){
		// Inner commands get null just like types with no metadata, so callers cannot tell the two
		// apart.
		return commandType.isInnerCommand() ? null : metadataMap.get(commandType);
	}

	public static List<CommandType> commands() {
		// EnumMap iterates in ordinal order; sorting by constant name gives an alphabetical
		// listing instead.
		return metadataMap.keySet().stream()
				.filter(type -> !type.isInnerCommand())
				.sorted(Comparator.comparing(Enum::name))
				.collect(Collectors.toList());
	}

	public static Command parse(Request request) throws CommandInvalidException{
		return defaultParser.parse(request);
	}

	public static CommandHandler getHandler(CommandType command) throws UnsupportedCommandException {
		CommandHandler handler = handlerRegistry.find(command);
		if (null == handler) {
			// A type with no registered handler surfaces as this exception carrying the enum
			// constant name.
			throw new UnsupportedCommandException(command.name());
		}
		return handler;
	}
}
