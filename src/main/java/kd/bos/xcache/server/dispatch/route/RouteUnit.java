/*
 * Immutable pairing built only inside this package, by CommandRouter; index is a partition from 0
 * to size minus 1.
 */
package kd.bos.xcache.server.dispatch.route;

import kd.bos.xcache.server.dispatch.exec.ExecuteUnit;

/**
 * What to run and on which partition.
 */
public class RouteUnit {

    private final int index;
    private final ExecuteUnit executeUnit;

    RouteUnit(int index, ExecuteUnit executeUnit){
        this.index = index;
        this.executeUnit = executeUnit;
    }

    public int getIndex() {
        return index;
    }

    public ExecuteUnit getExecuteUnit() {
        return executeUnit;
    }
}
