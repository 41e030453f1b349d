/*
 * Answers SCAN by walking the partition indexes in order from a combined cursor. Each partition's
 * scan page is filtered by pattern, type and minimum memory size, and the remaining entries are
 * mapped to reply values. The shared scan method takes the mapper as an argument, so
 * ScanDataCommandHandler reuses the same walk and cursor with a richer entry. parseMemory turns
 * the MEMORY argument into a byte threshold.
 */
package kd.bos.xcache.server.cmd.handler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.ScanCommand;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.store.data.CacheObject;
import kd.bos.xcache.server.store.data.Key;
import kd.bos.xcache.server.store.index.GlobalIndex;
import kd.bos.xcache.server.util.GlobMatcher;

import org.apache.commons.lang3.tuple.Pair;

/**
 * SCAN cursor [MATCH pattern] [COUNT count] [TYPE type] [MEMORY memory]
 * Returns [cursor, [key ...]]. The command runs once and walks every partition: the high 32 bits
 * of the cursor are the partition, the low 32 bits the partition's own scan cursor. For example,
 * cursor 0x200000011 continues partition 2 at its cursor 17; 0 starts and ends the walk.
 *
 */
public class ScanCommandHandler extends AbstractCommandHandler<ScanCommand> {

	/**
	 * The page size used when COUNT is not given.
	 */
	private static final long DEFAULT_COUNT = 10;

	/**
	 * The unit letters in ascending order, so a letter's position plus one is its power of 1024.
	 */
	private static final String MEMORY_UNITS = "KMGT";

	@Override
	public CommandType type() {
		return CommandType.SCAN;
	}

	@Override
	public Result doHandle(CommandContext context, ScanCommand command) {
		return scan(context, command, (key, cache) -> Value.newBytes(key.getBytes()));
	}

	/**
	 * The mapper turns each entry left by the filters into its reply value. It must build BYTES or
	 * LONG values, since they go into a nested list (see Value.retain).
	 */
	protected static Result scan(CommandContext context, ScanCommand command, BiFunction<Key, CacheObject, Value> mapper) {
		long cursor = command.getCursor();
		long count = command.getCount().orElse(DEFAULT_COUNT);
		// A negative cursor or count is rejected, and the error reports whichever one is negative,
		// the cursor first.
		if (cursor < 0 || count < 0) {
			return Results.failed().andError(ErrorCode.COMMAND_INVOKE_INTEGER_SHOULD_NEGATIVE_OR_ZERO,
					String.valueOf(cursor < 0 ? cursor : count));
		}
		// Zero lets every entry pass the memory filter when MEMORY is absent.
		long minMemory = 0;
		if (command.getMemory().isPresent()) {
			Long memory = parseMemory(command.getMemory().get());
			if (null == memory) {
				return Results.failed().andError(ErrorCode.COMMAND_INVOKE_SCAN_MEMORY_USAGE_ARGS_INVALID);
			}
			minMemory = memory;
		}
		// A missing MATCH passes null as the pattern to GlobMatcher.
		GlobMatcher matcher = GlobMatcher.pattern(command.getPattern().orElse(null), false);
		Optional<String> type = command.getType();

		GlobalIndex[] indices = context.allGlobalIndices();
		// The unsigned shift keeps the partition non-negative, and the int cast keeps the low 32
		// bits as the inner cursor.
		int partition = (int) (cursor >>> 32);
		int innerCursor = (int) cursor;
		// COUNT bounds the live entries taken from the partitions, before the filters apply.
		long remaining = count;
		List<Value> values = new ArrayList<>();
		// The walk stops when COUNT entries have been read or every partition is done, and moves
		// on to the next partition within the same call. For example, with count 10, a partition
		// that ends after 4 entries leaves 6 to read from the next partition.
		while (remaining > 0 && partition < indices.length) {
			GlobalIndex index = indices[partition];
			// The base class has locked only the context's own partition.
			boolean otherPartition = index != context.globalIndex();
			if (otherPartition) {
				index.readLock().lock();
			}
			try {
				// Scan size is capped at Integer.MAX_VALUE because index.scan takes an int.
				Pair<Integer, List<Pair<Key, CacheObject>>> page = index.scan(innerCursor, (int) Math.min(remaining, Integer.MAX_VALUE));
				for (Pair<Key, CacheObject> each : page.getRight()) {
					CacheObject cache = each.getRight();
					if (matcher.match(each.getLeft().toString())
							&& (!type.isPresent() || type.get().equalsIgnoreCase(cache.type()))
							&& cache.memSize() >= minMemory) {
						values.add(mapper.apply(each.getLeft(), cache));
					}
				}
				// Entries removed by the filters still use up COUNT, so a reply can hold fewer
				// keys than COUNT while the cursor is not 0.
				remaining -= page.getRight().size();
				innerCursor = page.getLeft();
			} finally {
				if (otherPartition) {
					index.readLock().unlock();
				}
			}
			// An inner cursor of 0 means this partition is finished; that same 0 starts the next
			// partition from its beginning.
			if (innerCursor == 0) {
				partition++;
			}
		}

		// Masking stops a negative inner cursor from setting the high bits. Partition 1 with inner
		// cursor 5 gives 0x100000005. Past the last partition, the result is 0, which ends the
		// walk.
		long nextCursor = partition < indices.length ? ((long) partition << 32) | (innerCursor & 0xFFFFFFFFL) : 0;
		return Results.success().andReturnArray(Arrays.asList(Value.newBytes(String.valueOf(nextCursor)), Value.newList(values)));
	}

	/**
	 * "968", "100K" or "1.2M" (K, M, G, T are powers of 1024, any case) in bytes; null if invalid.
	 */
	private static Long parseMemory(String memory) {
		String text = memory.trim().toUpperCase();
		// The last character's position in MEMORY_UNITS plus one gives the power. For "100K" this
		// is 1, and for a plain "968", or an empty string, it is 0.
		int power = text.isEmpty() ? 0 : MEMORY_UNITS.indexOf(text.charAt(text.length() - 1)) + 1;
		if (power > 0) {
			text = text.substring(0, text.length() - 1);
		}
		try {
			// BigDecimal accepts fractions, so "1.5K" becomes 1.5 × 1024 = 1536. Text left empty
			// after the unit is removed, or any other non-number, throws NumberFormatException and
			// gives null.
			return new BigDecimal(text).multiply(BigDecimal.valueOf(1L << (10 * power))).longValue();
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
