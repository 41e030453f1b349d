/*
 * Checks result ownership for commands run through CommandInvokers on a direct dispatcher. A
 * command is parsed from strings into a Command, wrapped in an invoker and run with invokeSync,
 * and each Result that comes back is released by the caller. The test reads a value after DEL has
 * removed its key, showing that the Result the caller holds still owns a reference of its own to
 * the data.
 */
package kd.bos.xcache.server.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import kd.bos.xcache.server.cmd.CommandCenter;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.dispatch.DispatchCenter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Request;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.result.model.SingleValueResult;

import org.junit.jupiter.api.Test;

class CommandInvokersTest {

    /**
     * Builds a Request from the command name and its arguments, each one copied into a buffer,
     * then parses it the same way the server does.
     */
    private static Command parse(String command, String... args) throws Exception {
        Request.RequestBuilder request = Request.builder().command(CommandType.valueOf(command));
        for (String each : args) {
            request.args(Value.newBuffer(Unpooled.copiedBuffer(each, StandardCharsets.UTF_8)));
        }
        return CommandCenter.parse(request.build());
    }

    @Test
    void syncResultStaysReadableUntilTheCallerReleasesIt() throws Exception {
        DispatchCenter dispatchCenter = DispatchCenter.newDirectDispatcher(64L << 20, 1, Optional.empty());
        dispatchCenter.open();
        try {
            CommandInvokers invokers = CommandInvokers.create(dispatchCenter);
            // Each result is released as soon as it is not needed, since the caller owns it.
            invokers.newInvoker(parse("SET", "k", "v")).invokeSync().release();
            Result got = invokers.newInvoker(parse("GET", "k")).invokeSync();
            // DEL drops the store's reference to the value; the caller's own keeps it readable.
            invokers.newInvoker(parse("DEL", "k")).invokeSync().release();
            // The value is read after DEL, and it is only released after the read.
            assertEquals("v", ((SingleValueResult) got).getData().getBuffer().toString(StandardCharsets.UTF_8));
            got.release();
        } finally {
            // Closing in finally shuts the dispatcher down even when an assertion fails.
            dispatchCenter.close();
        }
    }
}
