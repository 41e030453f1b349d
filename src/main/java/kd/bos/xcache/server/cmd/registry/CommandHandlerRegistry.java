/*
 * Builds the table the server uses to find the handler for a parsed command type. The constructor
 * creates one instance of every handler and files it under the type that handler reports through
 * type(); find then answers every lookup from that table. Handlers are created once per registry
 * and returned by every lookup, so any state a handler keeps in its own fields is shared by all
 * commands of its type.
 */
package kd.bos.xcache.server.cmd.registry;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.xcache.server.cmd.handler.ClearExpireCommandHandler;
import kd.bos.xcache.server.cmd.handler.CommandCommandHandler;
import kd.bos.xcache.server.cmd.handler.CommandHandler;
import kd.bos.xcache.server.cmd.handler.DbSizeCommandHandler;
import kd.bos.xcache.server.cmd.handler.DecrByCommandHandler;
import kd.bos.xcache.server.cmd.handler.DecrCommandHandler;
import kd.bos.xcache.server.cmd.handler.DelCommandHandler;
import kd.bos.xcache.server.cmd.handler.ExistsCommandHandler;
import kd.bos.xcache.server.cmd.handler.ExpireAtCommandHandler;
import kd.bos.xcache.server.cmd.handler.ExpireCommandHandler;
import kd.bos.xcache.server.cmd.handler.FlushAllCommandHandler;
import kd.bos.xcache.server.cmd.handler.GetCommandHandler;
import kd.bos.xcache.server.cmd.handler.HDelCommandHandler;
import kd.bos.xcache.server.cmd.handler.HExistsCommandHandler;
import kd.bos.xcache.server.cmd.handler.HGetAllCommandHandler;
import kd.bos.xcache.server.cmd.handler.HGetCommandHandler;
import kd.bos.xcache.server.cmd.handler.HKeysCommandHandler;
import kd.bos.xcache.server.cmd.handler.HLenCommandHandler;
import kd.bos.xcache.server.cmd.handler.HMGetCommandHandler;
import kd.bos.xcache.server.cmd.handler.HMSetCommandHandler;
import kd.bos.xcache.server.cmd.handler.HMSetExCommandHandler;
import kd.bos.xcache.server.cmd.handler.HSetCommandHandler;
import kd.bos.xcache.server.cmd.handler.HSetExCommandHandler;
import kd.bos.xcache.server.cmd.handler.HStrlenCommandHandler;
import kd.bos.xcache.server.cmd.handler.IncrByCommandHandler;
import kd.bos.xcache.server.cmd.handler.IncrCommandHandler;
import kd.bos.xcache.server.cmd.handler.InfoCommandHandler;
import kd.bos.xcache.server.cmd.handler.KeySizeCommandHandler;
import kd.bos.xcache.server.cmd.handler.KeysCommandHandler;
import kd.bos.xcache.server.cmd.handler.LIndexCommandHandler;
import kd.bos.xcache.server.cmd.handler.LInsertCommandHandler;
import kd.bos.xcache.server.cmd.handler.LLenCommandHandler;
import kd.bos.xcache.server.cmd.handler.LRangeCommandHandler;
import kd.bos.xcache.server.cmd.handler.LRemCommandHandler;
import kd.bos.xcache.server.cmd.handler.LSetCommandHandler;
import kd.bos.xcache.server.cmd.handler.ManCommandHandler;
import kd.bos.xcache.server.cmd.handler.MemoryUsageCommandHandler;
import kd.bos.xcache.server.cmd.handler.PingCommandHandler;
import kd.bos.xcache.server.cmd.handler.RPushCommandHandler;
import kd.bos.xcache.server.cmd.handler.ResetMemoryCommandHandler;
import kd.bos.xcache.server.cmd.handler.SAddCommandHandler;
import kd.bos.xcache.server.cmd.handler.SCardCommandHandler;
import kd.bos.xcache.server.cmd.handler.SMembersCommandHandler;
import kd.bos.xcache.server.cmd.handler.SRemCommandHandler;
import kd.bos.xcache.server.cmd.handler.ScanCommandHandler;
import kd.bos.xcache.server.cmd.handler.ScanDataCommandHandler;
import kd.bos.xcache.server.cmd.handler.SetCommandHandler;
import kd.bos.xcache.server.cmd.handler.SetExCommandHandler;
import kd.bos.xcache.server.cmd.handler.SlowLogGetCommandHandler;
import kd.bos.xcache.server.cmd.handler.SlowLogLenCommandHandler;
import kd.bos.xcache.server.cmd.handler.SlowLogResetCommandHandler;
import kd.bos.xcache.server.cmd.handler.StrlenCommandHandler;
import kd.bos.xcache.server.cmd.handler.TtlCommandHandler;
import kd.bos.xcache.server.cmd.handler.TypeCommandHandler;
import kd.bos.xcache.server.cmd.handler.XCDiskKeysCommandHandler;
import kd.bos.xcache.server.cmd.handler.XCHSetExCommandHandler;
import kd.bos.xcache.server.cmd.handler.XCLResetExCommandHandler;
import kd.bos.xcache.server.protocol.CommandType;

/**
 * Every command handler, inner ones included, keyed by its type.
 */
public class CommandHandlerRegistry {
	/**
	 * An EnumMap keyed by CommandType, holding at most one handler per type; lookups index by the
	 * enum constant, and nothing in this class changes the map after the constructor has filled
	 * it.
	 */
	private final Map<CommandType, CommandHandler> handlers = new EnumMap<>(CommandType.class);

	/**
	 * Registration order only matters when two handlers report the same type, since the later put
	 * replaces the earlier one without warning. A new command needs its handler added to this
	 * list, or find returns null for its type.
	 */
	public CommandHandlerRegistry() {
		// ClearExpire is an inner command built in code rather than parsed, yet it dispatches
		// through the same table as client commands.
		register(new ClearExpireCommandHandler());
		register(new CommandCommandHandler());
		register(new DbSizeCommandHandler());
		register(new DecrByCommandHandler());
		register(new DecrCommandHandler());
		register(new DelCommandHandler());
		register(new ExistsCommandHandler());
		register(new ExpireAtCommandHandler());
		register(new ExpireCommandHandler());
		register(new FlushAllCommandHandler());
		register(new GetCommandHandler());
		register(new HDelCommandHandler());
		register(new HExistsCommandHandler());
		register(new HGetAllCommandHandler());
		register(new HGetCommandHandler());
		register(new HKeysCommandHandler());
		register(new HLenCommandHandler());
		register(new HMGetCommandHandler());
		// HMSet, HMSetEx and HSetEx reuse other commands' syntax but report their own types, so
		// each gets its own entry instead of replacing the HSet or XCHSetEx handler.
		register(new HMSetCommandHandler());
		register(new HMSetExCommandHandler());
		register(new HSetCommandHandler());
		register(new HSetExCommandHandler());
		register(new HStrlenCommandHandler());
		register(new IncrByCommandHandler());
		register(new IncrCommandHandler());
		register(new InfoCommandHandler());
		// KeySize and Keys share KeysCommand's argument parsing but sit under separate types, so a
		// summed count and a key list reach different handlers.
		register(new KeySizeCommandHandler());
		register(new KeysCommandHandler());
		register(new LIndexCommandHandler());
		register(new LInsertCommandHandler());
		register(new LLenCommandHandler());
		register(new LRangeCommandHandler());
		register(new LRemCommandHandler());
		register(new LSetCommandHandler());
		register(new ManCommandHandler());
		register(new MemoryUsageCommandHandler());
		register(new PingCommandHandler());
		register(new RPushCommandHandler());
		// ResetMemory is another inner command, created with its percent in code, that still
		// reaches its handler through this table.
		register(new ResetMemoryCommandHandler());
		register(new SAddCommandHandler());
		register(new SCardCommandHandler());
		register(new SMembersCommandHandler());
		register(new SRemCommandHandler());
		register(new ScanCommandHandler());
		// ScanData likewise reports its own type, so it is kept apart from the plain Scan handler.
		register(new ScanDataCommandHandler());
		register(new SetCommandHandler());
		register(new SetExCommandHandler());
		register(new SlowLogGetCommandHandler());
		// SlowLogLen and SlowLogReset act on SlowLogManger's shared state, not on any key or
		// partition store.
		register(new SlowLogLenCommandHandler());
		register(new SlowLogResetCommandHandler());
		register(new StrlenCommandHandler());
		register(new TtlCommandHandler());
		register(new TypeCommandHandler());
		register(new XCDiskKeysCommandHandler());
		register(new XCHSetExCommandHandler());
		register(new XCLResetExCommandHandler());
	}

	private void register(CommandHandler handler) {
		// The key is whatever the handler's type() returns, so SlowLogLenCommandHandler is filed
		// under SLOWLOG_LEN; a second handler reporting that type would replace it.
		handlers.put(handler.type(), handler);
	}

	/**
	 * Null when no handler is registered for the type.
	 */
	public CommandHandler find(CommandType type) {
		// A null type also yields null, because EnumMap.get returns null for a null key instead of
		// throwing, so callers must check the result either way.
		return handlers.get(type);
	}
}
