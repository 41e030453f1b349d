/*
 * Checks that parsing a request releases the argument buffers it was given even when parsing fails
 * partway. The request is HSET with a key and three more arguments, so the last field has no value
 * and the parse throws CommandWrongArgNumException.
 */
package kd.bos.xcache.server.cmd.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.xcache.server.cmd.CommandCenter;
import kd.bos.xcache.server.exception.CommandWrongArgNumException;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Request;
import kd.bos.xcache.server.protocol.Value;

import org.junit.jupiter.api.Test;

class CommandParserTest {

    @Test
    void aListFailingPartWayReleasesTheElementsBeforeIt() {
        List<ByteBuf> buffers = new ArrayList<>();
        Request.RequestBuilder request = Request.builder().command(CommandType.HSET);
        for (String each : new String[] {"h", "f1", "v1", "f2"}) {
            // A buffer copied this way starts with one reference, so a count of 0 later means the
            // parse released it.
            ByteBuf buffer = Unpooled.copiedBuffer(each, StandardCharsets.UTF_8);
            buffers.add(buffer);
            request.args(Value.newBuffer(buffer));
        }
        assertThrows(CommandWrongArgNumException.class, () -> CommandCenter.parse(request.build()));
        // Every buffer is checked, both those before the point of failure and the last one.
        for (ByteBuf each : buffers) {
            assertEquals(0, each.refCnt());
        }
    }
}
