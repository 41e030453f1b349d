/*
 * Builds a lookup from each CommandType to one Command prototype, filled only by the constructor
 * and only read afterwards. Each command reports its own type through type(), and register files
 * it under that answer, so a key always matches the type of the command stored with it. Callers
 * read the map through find, which gives the prototype for a type, and keys, which lists the
 * registered types.
 */
package kd.bos.xcache.server.cmd.registry;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import kd.bos.xcache.server.cmd.model.AuthCommand;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.cmd.model.CommandCommand;
import kd.bos.xcache.server.cmd.model.DbSizeCommand;
import kd.bos.xcache.server.cmd.model.DecrByCommand;
import kd.bos.xcache.server.cmd.model.DecrCommand;
import kd.bos.xcache.server.cmd.model.DelCommand;
import kd.bos.xcache.server.cmd.model.ExistsCommand;
import kd.bos.xcache.server.cmd.model.ExpireAtCommand;
import kd.bos.xcache.server.cmd.model.ExpireCommand;
import kd.bos.xcache.server.cmd.model.FlushAllCommand;
import kd.bos.xcache.server.cmd.model.GetCommand;
import kd.bos.xcache.server.cmd.model.HDelCommand;
import kd.bos.xcache.server.cmd.model.HExistsCommand;
import kd.bos.xcache.server.cmd.model.HGetAllCommand;
import kd.bos.xcache.server.cmd.model.HGetCommand;
import kd.bos.xcache.server.cmd.model.HKeysCommand;
import kd.bos.xcache.server.cmd.model.HLenCommand;
import kd.bos.xcache.server.cmd.model.HMGetCommand;
import kd.bos.xcache.server.cmd.model.HMSetCommand;
import kd.bos.xcache.server.cmd.model.HMSetExCommand;
import kd.bos.xcache.server.cmd.model.HSetCommand;
import kd.bos.xcache.server.cmd.model.HSetExCommand;
import kd.bos.xcache.server.cmd.model.HStrlenCommand;
import kd.bos.xcache.server.cmd.model.IncrByCommand;
import kd.bos.xcache.server.cmd.model.IncrCommand;
import kd.bos.xcache.server.cmd.model.InfoCommand;
import kd.bos.xcache.server.cmd.model.KeySizeCommand;
import kd.bos.xcache.server.cmd.model.KeysCommand;
import kd.bos.xcache.server.cmd.model.LIndexCommand;
import kd.bos.xcache.server.cmd.model.LInsertCommand;
import kd.bos.xcache.server.cmd.model.LLenCommand;
import kd.bos.xcache.server.cmd.model.LRangeCommand;
import kd.bos.xcache.server.cmd.model.LRemCommand;
import kd.bos.xcache.server.cmd.model.LSetCommand;
import kd.bos.xcache.server.cmd.model.ManCommand;
import kd.bos.xcache.server.cmd.model.MemoryUsageCommand;
import kd.bos.xcache.server.cmd.model.PingCommand;
import kd.bos.xcache.server.cmd.model.QuitCommand;
import kd.bos.xcache.server.cmd.model.RPushCommand;
import kd.bos.xcache.server.cmd.model.SAddCommand;
import kd.bos.xcache.server.cmd.model.SCardCommand;
import kd.bos.xcache.server.cmd.model.SMembersCommand;
import kd.bos.xcache.server.cmd.model.SRemCommand;
import kd.bos.xcache.server.cmd.model.ScanCommand;
import kd.bos.xcache.server.cmd.model.ScanDataCommand;
import kd.bos.xcache.server.cmd.model.SetCommand;
import kd.bos.xcache.server.cmd.model.SetExCommand;
import kd.bos.xcache.server.cmd.model.SlowLogGetCommand;
import kd.bos.xcache.server.cmd.model.SlowLogLenCommand;
import kd.bos.xcache.server.cmd.model.SlowLogResetCommand;
import kd.bos.xcache.server.cmd.model.StrlenCommand;
import kd.bos.xcache.server.cmd.model.TtlCommand;
import kd.bos.xcache.server.cmd.model.TypeCommand;
import kd.bos.xcache.server.cmd.model.XCDiskKeysCommand;
import kd.bos.xcache.server.cmd.model.XCHSetExCommand;
import kd.bos.xcache.server.cmd.model.XCLResetExCommand;
import kd.bos.xcache.server.protocol.CommandType;

/**
 * One prototype of every command that clients may send, keyed by its type. Inner commands are
 * never parsed, so they are not listed.
 */
public class CommandRegistry {
	/**
	 * EnumMap keeps its entries in an array indexed by enum ordinal, so lookups need no hashing
	 * and iteration follows CommandType declaration order, not the order of the register calls.
	 */
	private final Map<CommandType, Command> commands = new EnumMap<>(CommandType.class);

	/**
	 * Each prototype is created once, here; a type that no command in this list reports stays
	 * unknown to find and absent from keys.
	 */
	public CommandRegistry() {
		register(new AuthCommand());
		register(new CommandCommand());
		register(new DbSizeCommand());
		register(new DecrByCommand());
		register(new DecrCommand());
		register(new DelCommand());
		register(new ExistsCommand());
		register(new ExpireAtCommand());
		register(new ExpireCommand());
		register(new FlushAllCommand());
		register(new GetCommand());
		register(new HDelCommand());
		register(new HExistsCommand());
		register(new HGetAllCommand());
		register(new HGetCommand());
		register(new HKeysCommand());
		register(new HLenCommand());
		register(new HMGetCommand());
		register(new HMSetCommand());
		register(new HMSetExCommand());
		register(new HSetCommand());
		register(new HSetExCommand());
		register(new HStrlenCommand());
		register(new IncrByCommand());
		register(new IncrCommand());
		register(new InfoCommand());
		register(new KeySizeCommand());
		register(new KeysCommand());
		register(new LIndexCommand());
		register(new LInsertCommand());
		register(new LLenCommand());
		register(new LRangeCommand());
		register(new LRemCommand());
		register(new LSetCommand());
		register(new ManCommand());
		register(new MemoryUsageCommand());
		register(new PingCommand());
		register(new QuitCommand());
		register(new RPushCommand());
		register(new SAddCommand());
		register(new SCardCommand());
		register(new SMembersCommand());
		register(new SRemCommand());
		register(new ScanCommand());
		register(new ScanDataCommand());
		register(new SetCommand());
		register(new SetExCommand());
		register(new SlowLogGetCommand());
		register(new SlowLogLenCommand());
		register(new SlowLogResetCommand());
		register(new StrlenCommand());
		register(new TtlCommand());
		register(new TypeCommand());
		register(new XCDiskKeysCommand());
		register(new XCHSetExCommand());
		register(new XCLResetExCommand());
	}

	/**
	 * Files the command under the type it reports, not under its class; if two commands reported
	 * the same type, the later call would replace the earlier one and only it would be found.
	 */
	private void register(Command command) {
		commands.put(command.type(), command);
	}

	/**
	 * A view backed by the map rather than a copy, iterated in CommandType declaration order.
	 */
	public Set<CommandType> keys() {
		return commands.keySet();
	}

	/**
	 * Returns the same prototype instance on every call, or null when no command is registered for
	 * the type, null included.
	 */
	public Command find(CommandType type) {
		return commands.get(type);
	}
}
