/*
 * Estimates the shallow byte size of an instance of a class. The estimate starts from a 12-byte
 * header and adds each non-static field, inherited ones included, in superclass-first order.
 * Primitives use their fixed sizes and every other type counts as one reference. After each field
 * is added, the running total is rounded up to that field's size, and the final total is rounded
 * up to 8.
 */
package kd.bos.xcache.server.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MemoryCalculator {

	// default size of a reference field in bytes
	private static final int DEFAULT_OOP_SIZE = 8;

	private static final int BOOLEAN_SIZE = 1;
	private static final int BYTE_SIZE = 1;

	private static final int CHAR_SIZE = 2;

	private static final int SHORT_SIZE = 2;

	private static final int INT_SIZE = 4;

	private static final int FLOAT_SIZE = 4;

	private static final int LONG_SIZE = 8;

	private static final int DOUBLE_SIZE = 8;

	// header mark word + klass pointer
	private static final int OBJECT_HEADER = 12;

	/**
	 * Keyed by type name, so only the eight primitive names match.
	 */
	private static final Map<String, Integer> sizeMap = new HashMap<String, Integer>();

	// Boxed types are left out, so their fields count as references.
	static {
		sizeMap.put(byte.class.getName(), BYTE_SIZE);

		sizeMap.put(boolean.class.getName(), BOOLEAN_SIZE);

		sizeMap.put(short.class.getName(), SHORT_SIZE);

		sizeMap.put(char.class.getName(), CHAR_SIZE);

		sizeMap.put(int.class.getName(), INT_SIZE);

		sizeMap.put(long.class.getName(), LONG_SIZE);

		sizeMap.put(float.class.getName(), FLOAT_SIZE);

		sizeMap.put(double.class.getName(), DOUBLE_SIZE);

	}

	private int oopSize;
	private int size = OBJECT_HEADER;

	private MemoryCalculator(int oopSize) {
		this.oopSize = oopSize;
	}

	/**
	 * Uses 8-byte references. One long field gives 12+8=20, rounded to 24; the final round to 8
	 * leaves 24.
	 */
	public static int calculate(Class clazz) {
		return calculate(clazz, DEFAULT_OOP_SIZE);
	}

	static int calculate(Class clazz, int oopSize) {
		MemoryCalculator calculator = new MemoryCalculator(oopSize);
		Map<String, Field> fields = Fields.getFields(clazz);
		for (Field field : fields.values()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			// Arrays and object types miss the map and count as oopSize.
			calculator.add(field.getType().getName());
		}
		return calculator.size();
	}

	private void add(String clazzName) {
		Integer fieldSize = sizeMap.get(clazzName);
		int realSize = fieldSize != null ? fieldSize : oopSize;
		size += realSize;
		// For example, a boolean after the header gives 13, and rounding to 1 leaves it at 13.
		size = alignment(realSize);
	}

	private int alignment(int fieldSize) {
		// Addition binds before &, so this rounds (size+fieldSize-1) down to a multiple of
		// fieldSize; the mask only works when fieldSize is a power of two.
		return size + (fieldSize - 1) & ~(fieldSize - 1);
	}

	private int size() {
		// Always rounds to 8 whatever oopSize was given, so one int gives 16.
		return alignment(DEFAULT_OOP_SIZE);
	}
}
