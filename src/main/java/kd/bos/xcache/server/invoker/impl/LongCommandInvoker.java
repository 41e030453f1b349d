/*
 * Extracts a long from a successful single-value result.
 */
package kd.bos.xcache.server.invoker.impl;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.dispatch.DispatchCenter;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.result.model.SingleValueResult;

public class LongCommandInvoker extends AbstractCommandInvoker<Long> {

    public LongCommandInvoker(DispatchCenter dispatchCenter, Command command) {
        super(dispatchCenter, command);
    }

    @Override
    protected Long extractValue(Result result) {
        // A result of another type fails with ClassCastException, which leaves the dispatch
        // callback after the result is released.
        SingleValueResult singleValueResult = (SingleValueResult) result;
        return singleValueResult.getData().getLong();
    }

}
