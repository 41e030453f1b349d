/*
 * Carries a command to its partition and, for commands spread over several partitions, collects
 * the per-unit results into one answer. A unit with no group passes its result straight through
 * complete. Units made by Group.newUnit each get their own slot in the group's result array. Each
 * call to complete fills its slot and counts down, and only the call that brings the count to zero
 * builds the joined result, so exactly one unit answers for the whole group.
 */
package kd.bos.xcache.server.dispatch.exec;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

/**
 * A command to run on one partition. Units split or broadcast from one client command belong to a
 * group, which answers once for all of them.
 */
public class ExecuteUnit {

    private final Command command;
    private final Group group;
    /**
     * Index into the group's results; always 0 and unused when there is no group.
     */
    private final int slot;

    /**
     * A unit outside any group, for commands that run on one partition only.
     */
    public ExecuteUnit(Command command){
        this(command, null, 0);
    }

    private ExecuteUnit(Command command, Group group, int slot){
        this.command = command;
        this.group = group;
        this.slot = slot;
    }

    Command getCommand() {
        return command;
    }

    /**
     * The command the client sent: this unit's own, or the one the group was made from.
     */
    Command getOrigin() {
        return group == null ? command : group.origin;
    }

    /**
     * Returns the result to answer with, or null while other units of the group are still running.
     */
    Result complete(Result result) {
        return group == null ? result : group.complete(slot, result);
    }

    /**
     * Joins the results of its units, by unit order, once the last one completes.
     */
    public static class Group {

        private final Command origin;
        /**
         * True adds the unit results together through Results.convertors().sum; false merges them
         * through merge.
         */
        private final boolean sum;
        private final Result[] results;
        private final AtomicInteger remaining;
        /**
         * newUnit must be called exactly units times: with fewer calls remaining never reaches
         * zero and nothing is joined, and with more the extra slot is out of the array's range.
         */
        private int nextSlot;

        public Group(Command origin, int units, boolean sum){
            this.origin = origin;
            this.sum = sum;
            this.results = new Result[units];
            this.remaining = new AtomicInteger(units);
        }

        /**
         * Called while routing, before any unit is submitted.
         */
        public ExecuteUnit newUnit(Command command){
            return new ExecuteUnit(command, this, nextSlot++);
        }

        private Result complete(int slot, Result result){
            // The slot is written before the decrement, so the last unit sees every result.
            results[slot] = result;
            // Example: with three units the count goes 3 to 2 to 1 to 0; the first two callers get
            // null and only the third builds the result.
            if(remaining.decrementAndGet() > 0){
                return null;
            }
            // Arrays.asList wraps the array without copying, so the list is in slot order, which
            // is the order the units were made.
            List<Result> all = Arrays.asList(results);
            return sum ? Results.convertors().sum(all) : Results.convertors().merge(all);
        }
    }
}
