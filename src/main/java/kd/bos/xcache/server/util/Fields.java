/*
 * Collects every field a class declares or inherits, keyed by name, with superclass fields first
 * in order. Recursion reaches the top of the hierarchy before adding anything, so the most distant
 * ancestor's field wins a name clash.
 */
package kd.bos.xcache.server.util;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class Fields {

	private Fields() {
	}

	public static Map<String, Field> getFields(Class<?> clazz) {
		Map<String, Field> result = new LinkedHashMap<>();
		getFields(clazz, result);
		return result;
	}

	private static void getFields(Class<?> clazz, Map<String, Field> fieldMap) {
		if (clazz.equals(Object.class)) {
			return;
		}
		// Filling from the superclass first means a subclass field with a name already present is
		// skipped.
		getFields(clazz.getSuperclass(), fieldMap);

		for (Field field : clazz.getDeclaredFields()) {
			if (!fieldMap.containsKey(field.getName())) {
				fieldMap.put(field.getName(), field);
			}
		}
	}

}
