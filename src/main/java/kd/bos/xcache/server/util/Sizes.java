/*
 * Formatting and percentage helpers for byte counts.
 */
package kd.bos.xcache.server.util;

/**
 * Byte size helpers.
 */
public final class Sizes {

	private static final String[] UNITS = {"B", "K", "M", "G", "T"};

	private Sizes() {
	}

	/**
	 * Human-readable size, e.g. 968B, 100.0K or 1.2M.
	 */
	public static String format(long bytes) {
		if (Math.abs(bytes) < 1024) {
			return bytes + UNITS[0];
		}
		double value = bytes;
		int unit = 0;
		// Stops at T, so larger sizes print as thousands of T; 1536 gives 1.5K.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.1f%s", value, UNITS[unit]);
	}

	public static long percent(long value, int percent) {
		// Multiplies before dividing, so percent(250, 10) gives 25 with no early truncation.
		return value * percent / 100;
	}
}
