/*
 * ByteBuf helper that decodes text without consuming the buffer, as Longs.parseLong needs.
 */
package kd.bos.xcache.server.util;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufUtil {

	private ByteBufUtil() {
	}

	/**
	 * Decodes the first count readable bytes as UTF-8 without moving the reader index.
	 */
	public static String subString(ByteBuf buf, int count) {
		return buf.toString(buf.readerIndex(), count, StandardCharsets.UTF_8);
	}
}
