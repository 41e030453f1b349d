package kd.bos.xcache.server.protocol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 命令枚举
 *
 */
public enum CommandType {
	
	/* server commands */
	/**
	 * Determine the type stored at key
	 */
	TYPE("Determine the type stored at key"), 
	
	/**
	 * Get the time(seconds) to live for a key
	 */
	TTL("Get the time(seconds) to live for a key"),
	
	/**
	 * Set a key's time to live in seconds
	 */
	EXPIRE(CommandMask.MASK_DATA_WRITE, "Set a key's time to live in seconds"),

	/**
	 * Delete a key
	 */
	DEL(CommandMask.MASK_DATA_WRITE, "Delete a key"),

	/**
	 * Determine if a key exists
	 */
	EXISTS("Determine if a key exists"),

	/**
	 * Set the expiration for a key as a UNIX timestamp
	 */
	EXPIREAT(CommandMask.MASK_DATA_WRITE, "Set the expiration for a key as a UNIX timestamp"),

	/**
	 * Find all keys matching the given pattern
	 */
	KEYS("Find all keys matching the given pattern"),

	/**
	 * Get the size of keys that matching the given pattern
	 */
	KEYSIZE("Get the size of keys that matching the given pattern"),

	/**
	 * Get the size of the all cache
	 */
	DBSIZE("Get the size of the all cache"),

	/**
	 * Incrementally iterate the keys space
	 */
	SCAN("Incrementally iterate the keys space"),

	/*
	 * common commands
	 */

	/**
	 * Incrementally iterate the keys space, but return more information then 'scan'
	 */
	SCANDATA("Incrementally iterate the keys space, but return more information then 'scan'"),
	
	/**
	 * Set the value and expiration of a key
	 */
	SETEX(CommandMask.MASK_DATA_WRITE, "Set the value and expiration of a key"),
	
	/**
	 * Set the string value of a key
	 */
	SET(CommandMask.MASK_DATA_WRITE, "Set the string value of a key"), 

	/**
	 * Get the value of a key
	 */
	GET("Get the value of a key"),

	/**
	 * Increment the integer value of a key by the given amount
	 */
	INCRBY(CommandMask.MASK_DATA_WRITE, "Increment the integer value of a key by the given amount"),

	/**
	 * Increment the integer value of a key by one
	 */
	INCR(CommandMask.MASK_DATA_WRITE, "Increment the integer value of a key by one"),

	/**
	 * Decrement the integer value of a key by the given amount
	 */
	DECRBY(CommandMask.MASK_DATA_WRITE, "Decrement the integer value of a key by the given amount"),

	/**
	 * Decrement the integer value of a key by one
	 */
	DECR(CommandMask.MASK_DATA_WRITE, "Decrement the integer value of a key by one"),

	/**
	 * Get the length of the value stored in a key
	 */
	STRLEN("Get the length of the value stored in a key"),

	/**
	 * Get an element from a list by its index
	 */
	LINDEX("Get an element from a list by its index"),

	/**
	 * Append one or multiple values to a list
	 */
	RPUSH(CommandMask.MASK_DATA_WRITE, "Append one or multiple values to a list"),

	/**
	 * Remove elements from a list
	 */
	LREM(CommandMask.MASK_DATA_WRITE, "Remove elements from a list"),

	/**
	 * Get the length of a list
	 */
	LLEN("Get the length of a list"),

	/**
	 * Insert an element before or after another element in a list
	 */
	LINSERT(CommandMask.MASK_DATA_WRITE, "Insert an element before or after another element in a list"),

	/**
	 * Set the value of an element in a list by its index
	 */
	LSET(CommandMask.MASK_DATA_WRITE, "Set the value of an element in a list by its index"),

	/**
	 * Get a range of elements from a list
	 */
	LRANGE("Get a range of elements from a list"),

	/**
	 * Add one or more members to a set
	 */
	SADD(CommandMask.MASK_DATA_WRITE, "Add one or more members to a set"),

	/**
	 * Remove one or more members from a set
	 */
	SREM(CommandMask.MASK_DATA_WRITE, "Remove one or more members from a set"),

	/**
	 * Get all the members in a set
	 */
	SMEMBERS("Get all the members in a set"),

	/**
	 * Get the number of members in a set
	 */
	SCARD("Get the number of members in a set"),

	/**
	 * Set multiple hash fields to multiple values
	 */
	HMSET(CommandMask.MASK_DATA_WRITE, "Set multiple hash fields to multiple values"),

	/**
	 * Get the values of all the given hash fields
	 */
	HMGET("Get the values of all the given hash fields"),

	/**
	 * Set the string value of a hash field
	 */
	HSET(CommandMask.MASK_DATA_WRITE, "Set the string value of a hash field"),

	/**
	 * Get all the fields and values in a hash
	 */
	HGETALL("Get all the fields and values in a hash"),

	/**
	 * Get the value of a hash field
	 */
	HGET("Get the value of a hash field"),

	/**
	 * Determine if a hash field exists
	 */
	HEXISTS("Determine if a hash field exists"),

	/**
	 * Delete one or more hash fields
	 */
	HDEL(CommandMask.MASK_DATA_WRITE, "Delete one or more hash fields"),

	/**
	 * Get all the fields in a hash
	 */
	HKEYS("Get all the fields in a hash"),

	/**
	 * Get the number of fields in a hash
	 */
	HLEN("Get the number of fields in a hash"),

	/**
	 * Get the length of the value of a hash field
	 */
	HSTRLEN("Get the length of the value of a hash field"),
	
	/* extension command */
	HSETEX(CommandMask.MASK_DATA_WRITE, ""),
	/**
	 * These extension commands carry empty descriptions.
	 */
	HMSETEX(CommandMask.MASK_DATA_WRITE, ""),
	
	/* simple commands */

	/**
	 * Close the connection
	 */
	QUIT(CommandMask.MASK_NO_AUTH, "Close the connection"),

	/**
	 * Authenticate to the server
	 */
	AUTH(CommandMask.MASK_NO_AUTH, "Authenticate to the server"),

	/**
	 * Ping the server
	 */
	PING("Ping the server"),

	/**
	 * Get all supported commands
	 */
	COMMAND("Get all supported commands"),

	/**
	 * Get command manual
	 */
	MAN("Get command manual"),

	/**
	 * Remove all keys from the cache service
	 */
	FLUSHALL(CommandMask.MASK_DATA_WRITE, "Remove all keys from the cache service"),

	/**
	 * Get information and statistics about the server
	 */
	INFO("Get information and statistics about the server"),

	/**
	 * Get the slow logs in chronological order
	 */
	SLOWLOG_GET("SLOWLOG", "GET", CommandMask.MASK_NONE, "Get the slow logs in chronological order"),

	/**
	 * Get current size of slow logs
	 */
	SLOWLOG_LEN("SLOWLOG", "LEN", CommandMask.MASK_NONE, "Get current size of slow logs"),

	/**
	 * Clear all slow logs
	 */
	SLOWLOG_RESET("SLOWLOG", "RESET", CommandMask.MASK_NONE, "Clear all slow logs"),

	/**
	 * Estimate the memory usage of a key
	 */
	MEMORY_USAGE("MEMORY", "USAGE", CommandMask.MASK_NONE, "Estimate the memory usage of a key"),
	
	/**
	 * Clear expire cache
	 */
	CLEAR_EXPIRE(CommandMask.MASK_INNER | CommandMask.MASK_DATA_WRITE, "Clear expire cache"),
	
	/**
	 * Reset cache used memory to given size
	 */
	RESET_MEMORY(CommandMask.MASK_INNER | CommandMask.MASK_DATA_WRITE, "Reset cache used memory to given size"),
	
	/**
	 * With no explicit main command, the enum name itself is the command. This one matches
	 * "XC_HSETEX", underscore included, unlike SLOWLOG_GET, which splits into "SLOWLOG" and "GET".
	 */
	XC_HSETEX(CommandMask.MASK_DATA_WRITE, "Set the value and expiration of a hash key"), 
	
	XC_LRESETEX(CommandMask.MASK_DATA_WRITE, "Reset and expiration of a list key"), 
	
	XC_DISK_KEYS("Find all disk keys matching the given pattern");
	
	
	
	/**
	 * The flag holds a combination of CommandMask bits.
	 */
	private final int flag;
	private final String desc;
	private final String mainCommand;
	private final String subCommand;
	private final String commandName;
	
	/**
	 * Keyed by upper-case main command. The array keeps declaration order, so "SLOWLOG" maps to
	 * GET, LEN, RESET. These maps are filled in the static block once all constants exist, because
	 * an enum constructor cannot touch non-constant static fields.
	 */
	private static final Map<String, CommandType[]> TYPE_MAP = new HashMap<>(128);
	/**
	 * Holds every main command that has at least one sub command.
	 */
	private static final Set<String> SUB_COMMANDS = new HashSet<>(32);
	
	static {
		/* initialize TYPE_MAP */
		for (CommandType each: CommandType.values()) {
			registerType(each);
		}
	}

	CommandType(String desc) {
		this(CommandMask.MASK_NONE, desc);
	}

	CommandType(int flag, String desc) {
		this(null, null, flag, desc);
	}

	CommandType(String mainCommand, String subCommand, int flag, String desc) {
		this.flag = flag;
		this.desc = desc;
		// An explicit main command is upper-cased. Otherwise the constant's name is used as it
		// stands.
		this.mainCommand = mainCommand == null ? this.name() : mainCommand.toUpperCase();
		// A blank or whitespace-only sub command is treated as having none.
		this.subCommand = (subCommand == null || subCommand.trim().isEmpty()) ? null : subCommand.toUpperCase();
		this.commandName = initCommandName();
	}	
	
	private String initCommandName() {
		if (this.subCommand == null) {
			return this.mainCommand;
		}
		// For example, this gives "SLOWLOG GET".
		return String.format("%s %s", this.mainCommand, this.subCommand);
	}
	
	/**
	 * Each registration copies the array grown by one and appends at the end. That keeps types[0]
	 * as the first declared constant for the key.
	 */
	private static void registerType(CommandType type) {
		CommandType[] types = TYPE_MAP.get(type.mainCommand);
		if (types == null) {
			TYPE_MAP.put(type.mainCommand, new CommandType[] {type});
		} else {
			CommandType[] newCommandTypes = new CommandType[types.length + 1];
			System.arraycopy(types, 0, newCommandTypes, 0, types.length);
			newCommandTypes[newCommandTypes.length - 1] = type;
			TYPE_MAP.put(type.mainCommand, newCommandTypes);
		}
		if (type.subCommand != null) {
			SUB_COMMANDS.add(type.mainCommand);
		}
	}

	/**
	 * Get the command description
	 * 
	 * @return the description
	 */
	public String desc() {
		return this.desc;
	}

	/**
	 * Check if the command is an inner command
	 * 
	 * @return true if it is, otherwise false
	 */
	public boolean isInnerCommand() {
		return this.check(CommandMask.MASK_INNER);
	}

	/**
	 * True if any bit of the mask is set in the flag.
	 */
	private boolean check(int mask) {
		return (this.flag & mask) != 0;
	}

	/**
	 * Check if the command has no authentication
	 * 
	 * @return true if it has no authentication, otherwise false.
	 */
	public boolean noAuth() {
		return this.check(CommandMask.MASK_NO_AUTH);
	}

	/**
	 * Check if the command will write the data.
	 * 
	 * @return true if it will writed, otherwise false
	 */
	public boolean dataWrite() {
		return this.check(CommandMask.MASK_DATA_WRITE);
	}

	/**
	 * Get the command name, it maybe just the main command name or the command
	 * combined with sub command, e.g. 'get' is main command, 'slowlog get' is a
	 * command with sub command, 'get' is the sub command.
	 * 
	 * @return the command name
	 */
	public String commandName() {
		return this.commandName;
	}
	
	/**
	 * Get the main command
	 * @return the main command string
	 */
	public String mainCommand() {
		return mainCommand;
	}
	
	/**
	 * Get the sub command
	 * @return the sub command string
	 */
	public String subCommand() {
		return subCommand;
	}
	
	/**
	 * Check if the specified main command has sub commands or not.
	 * 
	 * @param mainCommand the main command
	 * @return true if the main command has sub commands, otherwise false
	 */
	public static boolean hasSubCommand(String mainCommand) {
		if (mainCommand == null) {
			return false;
		}
		// The input is trimmed and upper-cased, so " slowlog " matches.
		return SUB_COMMANDS.contains(mainCommand.trim().toUpperCase());
	}
	
	/**
	 * Find command type by passed main command and sub command
	 * 
	 * @param mainCommand the main command
	 * @param subCommand the sub command
	 * @return an optional command type instance.
	 */
	public static Optional<CommandType> findCommandType(String mainCommand, String subCommand) {
		// A null sub command always yields empty, even for commands without one. Those are found
		// with the single-argument overload.
		if (mainCommand == null || subCommand == null) {
			return Optional.empty();
		}
		CommandType[] types = TYPE_MAP.get(mainCommand.trim().toUpperCase());
		if (types == null) {
			return Optional.empty();
		}
		String upperSubCommand = subCommand.trim().toUpperCase();
		for (CommandType each : types) {
			// each.subCommand may be null. Calling equals on the non-null input keeps that from
			// throwing.
			if (upperSubCommand.equals(each.subCommand)) {
				return Optional.of(each);
			}
		}
		return Optional.empty();
	}
	
	/**
	 * Find command type by passed main command
	 * 
	 * @param mainCommand the main command
	 * @return an optional command type instance.
	 */
	public static Optional<CommandType> findCommandType(String mainCommand) {
		if (mainCommand == null) {
			return Optional.empty();
		}
		String upperCommand = mainCommand.trim().toUpperCase();
		// A main command that has sub commands is never resolved alone. "SLOWLOG" yields empty,
		// and the two-argument overload must be used.
		if (SUB_COMMANDS.contains(upperCommand)) {
			return Optional.empty();
		}
		CommandType[] types = TYPE_MAP.get(upperCommand);
		if (types == null) {
			return Optional.empty();
		}
		// return the first
		return Optional.of(types[0]);
	}
	
	@Override
	public String toString() {
		// This returns the protocol name, such as "SLOWLOG GET", not the enum constant name.
		return this.commandName;
	}

}
