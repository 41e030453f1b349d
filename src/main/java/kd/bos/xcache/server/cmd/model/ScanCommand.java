/*
 * Models SCAN, which takes no key: a cursor plus four optional clauses, MATCH, COUNT, TYPE and
 * MEMORY. args rebuilds the protocol form as the cursor followed by each present clause as an
 * option name and value pair. The clause order is fixed, whatever order the command was parsed in.
 */
package kd.bos.xcache.server.cmd.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.anntation.OptionParameter;
import kd.bos.xcache.server.cmd.model.anntation.OrderParameter;
import kd.bos.xcache.server.protocol.CommandType;

/**
 * 游标开始 cursor=0 : 开始遍历 返回 = 0 : 结束遍历 任意数字 : 本次未开始的数字表示下次着手点
 * 
 *
 */
public class ScanCommand extends NoKeyCommand {

    public ScanCommand() {
    }

    public ScanCommand(long cursor, Optional<String> pattern, Optional<Long> count, Optional<String> type,
            Optional<String> memory) {
        this.cursor = cursor;
        this.pattern = pattern;
        this.count = count;
        this.type = type;
        this.memory = memory;
    }

    /**
     * A primitive long, so args always emits it first, and it is 0 after the no-argument
     * constructor.
     */
    @OrderParameter(order = 2)
    private long cursor;

    private static final String OPTION_MATCH = "MATCH";
    private static final String OPTION_COUNT = "COUNT";
    private static final String OPTION_TYPE = "TYPE";
    private static final String OPTION_MEMORY = "MEMORY";

    /**
     * Each option defaults to empty, so a clause that is absent is simply left out of args.
     */
    @OptionParameter(option = OPTION_MATCH)
    private Optional<String> pattern = Optional.empty();
    @OptionParameter(option = OPTION_COUNT)
    private Optional<Long> count = Optional.empty();
    @OptionParameter(option = OPTION_TYPE)
    private Optional<String> type = Optional.empty();
    @OptionParameter(option = OPTION_MEMORY)
    private Optional<String> memory = Optional.empty();

    public long getCursor() {
        return cursor;
    }

    public Optional<String> getPattern() {
        return pattern;
    }

    public Optional<Long> getCount() {
        return count;
    }

    public Optional<String> getType() {
        return type;
    }

    public Optional<String> getMemory() {
        return memory;
    }

    @Override
    public CommandType type() {
        return CommandType.SCAN;
    }
    
    /**
     * Returns false, like NoKeyCommand, so a scan is not broadcast.
     */
    @Override
    public boolean isBroadcast() {
        return false;
    }

    @Override
    public List<Object> args() {
        // e.g. cursor 0 with pattern a* and count 10 gives [0, MATCH, a*, COUNT, 10]; TYPE and
        // MEMORY follow only when present.
        List<Object> args = new ArrayList<>();
        args.add(cursor);
        if (pattern.isPresent()) {
            args.add(OPTION_MATCH);
            args.add(pattern.get());
        }
        if (count.isPresent()) {
            args.add(OPTION_COUNT);
            args.add(count.get());
        }
        if (type.isPresent()) {
            args.add(OPTION_TYPE);
            args.add(type.get());
        }
        if (memory.isPresent()) {
            args.add(OPTION_MEMORY);
            args.add(memory.get());
        }
        return args;
    }

}
