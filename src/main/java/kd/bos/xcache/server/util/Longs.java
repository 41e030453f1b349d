/*
 * Parses integer arguments straight from a Netty buffer, accepting only text that prints back
 * identically.
 */
package kd.bos.xcache.server.util;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

public final class Longs {

	/**
	 * Long.MIN_VALUE has 20 characters.
	 */
	private static final int MAX_LONG_LEN = 20;

	private Longs() {
	}

	/**
	 * Only canonical decimals count: "007", "+5", "-0" and " 5" are not numbers. The reader index
	 * is not moved.
	 */
	public static Optional<Long> parseLong(ByteBuf buf) {
		int length = buf.readableBytes();
		// Longer text cannot be a long, so it is rejected before any decoding.
		if (length == 0 || length > MAX_LONG_LEN) {
			return Optional.empty();
		}
		String text = ByteBufUtil.subString(buf, length);
		Long value = com.google.common.primitives.Longs.tryParse(text);
		// tryParse yields null for bad or overflowing text, and the print-back comparison drops
		// every non-canonical form it accepts.
		if (value == null || !Long.toString(value).equals(text)) {
			return Optional.empty();
		}
		return Optional.of(value);
	}
}
