/*
 * Stateless converters shared by the parser package; the private constructor keeps the class from
 * being instantiated.
 */
package kd.bos.xcache.server.cmd.parser;

import io.netty.buffer.ByteBuf;

import java.util.function.Function;

import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.store.basic.BufferString;
import kd.bos.xcache.server.util.ByteBufUtil;
import kd.bos.xcache.server.util.Longs;

/**
 * Turn request arguments into parameter values. All but BUFFER_STRING_CONVERTOR release the
 * argument, even when they throw; BUFFER_STRING_CONVERTOR hands the buffer on.
 */
class ValueConvertors {

    private ValueConvertors() {
    }

    static final Function<Value<?>, Long> LONG_CONVERTOR = arg -> {
        try {
            // Longs.parseLong yields an optional, and an empty one becomes a
            // NumberFormatException; the finally still releases the argument before that exception
            // leaves.
            return Longs.parseLong(arg.getBuffer()).orElseThrow(NumberFormatException::new);
        } finally {
            arg.release();
        }
    };

    static final Function<Value<?>, String> STRING_CONVERTOR = arg -> {
        try {
            ByteBuf buffer = arg.getBuffer();
            // Decodes all readable bytes as one string, and the argument is released only after
            // the string is built.
            return ByteBufUtil.subString(buffer, buffer.readableBytes());
        } finally {
            arg.release();
        }
    };

    /**
     * Nothing is released here: the argument's buffer reference passes on with the BufferString to
     * whoever holds the field.
     */
    static final Function<Value<?>, BufferString> BUFFER_STRING_CONVERTOR = arg -> BufferString.of(arg.getBuffer());

    /**
     * A heap copy that owns no pooled memory.
     */
    static final Function<Value<?>, BufferString> BINARY_STRING_CONVERTOR = arg -> {
        try {
            // getBytes copies the readable bytes into a new array, so releasing the argument
            // afterwards leaves the returned BufferString intact.
            return BufferString.wrap(io.netty.buffer.ByteBufUtil.getBytes(arg.getBuffer()));
        } finally {
            arg.release();
        }
    };
}
