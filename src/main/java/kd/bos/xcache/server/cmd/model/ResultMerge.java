/*
 * Lets each command choose how its partition replies are combined.
 */
package kd.bos.xcache.server.cmd.model;

/**
 * How the results of a command run on several partitions are joined: summed when true, merged
 * otherwise.
 */
public interface ResultMerge {

    boolean resultSumAble();
}
