/*
 * Built in code with a fixed percent instead of parsed from a request; the final field keeps that
 * value for the handler, while the broadcast and sum overrides fan it out and add the replies.
 */
package kd.bos.xcache.server.cmd.model;

import kd.bos.xcache.server.protocol.CommandType;

/**
 * Inner command: every partition evicts down to the given percent and the released bytes are
 * summed.
 */
public class ResetMemoryCommand extends NoKeyCommand {

    /**
     * Not annotated: it is never parsed, and int is not a parameter type.
     */
    private final int percent;

    public ResetMemoryCommand(int percent) {
        // Stored as given with no range check, so a value such as 150 or -1 reaches the handler
        // unchanged.
        this.percent = percent;
    }

    @Override
    public CommandType type() {
        return CommandType.RESET_MEMORY;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    public boolean isBroadcast() {
        return true;
    }

    @Override
    public boolean resultSumAble() {
        return true;
    }
}
