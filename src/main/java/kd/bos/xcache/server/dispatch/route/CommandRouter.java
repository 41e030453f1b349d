/*
 * Maps each incoming command to one or more RouteUnits, each pairing a partition index with the
 * ExecuteUnit to run there. The default router checks command kinds in a fixed order: single-key,
 * multi-key, broadcast no-key, then everything else. Multi-key and broadcast routes create one
 * ExecuteUnit.Group sized to the number of units they build, and every unit comes from that
 * group's newUnit, so the group waits for exactly those units. Whether the group sums or merges
 * the results comes from the command's resultSumAble.
 */
package kd.bos.xcache.server.dispatch.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.cmd.model.MultiKeyCommand;
import kd.bos.xcache.server.cmd.model.NoKeyCommand;
import kd.bos.xcache.server.cmd.model.SingleKeyCommand;
import kd.bos.xcache.server.dispatch.exec.ExecuteUnit;
import kd.bos.xcache.server.store.data.Key;

/**
 * Decides on which partitions a command runs; each route unit addresses a partition from 0 to
 * size-1.
 */
public interface CommandRouter {

    List<RouteUnit> route(Command command);

    // ==== Static method ====

    /**
     * A key always lives on the partition of its hash. Multi-key commands are split into one
     * command per partition, and broadcast commands run on every partition; in both cases the
     * units share a group that joins their results into one. Any other command runs once, on
     * partition 0.
     */
    static CommandRouter newDefaultRouter(int size){
        return command -> {
            if(command instanceof SingleKeyCommand){
                Key key = ((SingleKeyCommand) command).getKey();
                return Collections.singletonList(new RouteUnit(partitionOf(key, size), new ExecuteUnit(command)));
            }
            if(command instanceof MultiKeyCommand){
                return split((MultiKeyCommand) command, size);
            }
            if(command instanceof NoKeyCommand && ((NoKeyCommand) command).isBroadcast()){
                return broadcast((NoKeyCommand) command, size);
            }
            // Also covers no-key commands that are not broadcast.
            return Collections.singletonList(new RouteUnit(0, new ExecuteUnit(command)));
        };
    }

    private static List<RouteUnit> split(MultiKeyCommand command, int size){
        // Sorted by partition, so the joined result follows partition order.
        Map<Integer, List<Key>> keysByPartition = new TreeMap<>();
        for(Key key : command.getKeys()){
            // Within each partition's list, keys keep the order they had in the command.
            keysByPartition.computeIfAbsent(partitionOf(key, size), index -> new ArrayList<>()).add(key);
        }

        // Example: keys a, b, c hashing to partitions 2, 0, 2 give two units, partition 0 with [b]
        // and then partition 2 with [a, c].
        ExecuteUnit.Group group = new ExecuteUnit.Group(command, keysByPartition.size(), command.resultSumAble());
        List<RouteUnit> result = new ArrayList<>(keysByPartition.size());
        for(Map.Entry<Integer, List<Key>> each : keysByPartition.entrySet()){
            // Each unit runs a new command built by split from that partition's keys, while the
            // group keeps the original command as origin.
            result.add(new RouteUnit(each.getKey(), group.newUnit(command.split(each.getValue()))));
        }
        return result;
    }

    /**
     * Every unit runs the same instance, which is safe because a NoKeyCommand holds no buffers.
     */
    private static List<RouteUnit> broadcast(NoKeyCommand command, int size){
        // One unit per partition, so the group waits for size results.
        ExecuteUnit.Group group = new ExecuteUnit.Group(command, size, command.resultSumAble());
        List<RouteUnit> result = new ArrayList<>(size);
        for(int i = 0; i < size; i++){
            result.add(new RouteUnit(i, group.newUnit(command)));
        }
        return result;
    }

    private static int partitionOf(Key key, int size){
        // size must be positive, since floorMod by zero throws ArithmeticException. floorMod keeps
        // negative hashes in range: hash -7 with size 4 gives 1, where % would give -3.
        return Math.floorMod(key.hashCode(), size);
    }
}
