/*
 * Turns an object graph into a JSON string by recursive dispatch on runtime type: writeValue sends
 * each value to an array, collection, map or bean writer, and those writers call writeValue back
 * for every element. One JSONStringer threads through the whole walk, so each writer must open and
 * close its own array or object. Errors are printed and swallowed, so a failure yields partial
 * output rather than an exception.
 */
package net.obbenix.www.helper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonSerializer {
	private static String TAG = "JSONHelper";

	/**
	 * 对象转成json字符串。 支持序列化JavaBean对象、基本类型的数组(int[])、对象数组（Person[]）、 Collection对象(List,
	 * Set)、Map对象(Map)。
	 */
	public static String toJson(Object object) {
		JSONStringer jsonStringer = new JSONStringer();
		// The stringer collects all output, and toString returns what has been written.
		writeValue(jsonStringer, object);
		return jsonStringer.toString();
	}

	private static void writeValue(JSONStringer json, Object object) {
		if (isNull(object)) {// JSON.NULL instance
			try {
				json.value(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Class<?> clazz = object.getClass();
			// Anything that is not boolean-, number- or string-like, an array, a collection or a
			// map counts as a bean, so this test must come before the final fallback.
			if (isBean(clazz)) {
				writeBean(json, object);
			} else if (isArray(clazz)) {
				writeArray(json, object);
			} else if (isCollection(clazz)) {
				Collection<?> array = (Collection<?>) object;
				writeCollection(json, array);
			} else if (isMap(clazz)) {
				Map<?, ?> map = (Map<?, ?>) object;
				writeMap(json, map);
			} else {
				// Only boolean-, number- and string-like values reach this branch and are written
				// as JSON literals.
				try {
					json.value(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void writeArray(JSONStringer json, Object object) {
		try {
			json.array();
			int len = Array.getLength(object);
			for (int i = 0; i < len; i++) {
				Object val = Array.get(object, i);
				writeValue(json, val);
			}
			json.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeCollection(JSONStringer json, Collection<?> array) {
		try {
			json.array();
			Iterator<?> iter = array.iterator();
			while (iter.hasNext()) {
				Object val = iter.next();
				writeValue(json, val);
			}
			json.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeMap(JSONStringer json, Map<?, ?> map) {
		try {
			json.object();
			Iterator<?> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();

				// Keys must be Strings for this cast to succeed.
				String name = (String) entry.getKey();
				json.key(name);
				writeValue(json, entry.getValue());
			}
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeBean(JSONStringer json, Object object) {
		try {
			json.object();
			Class<?> clazz = object.getClass();
			Method[] methods = clazz.getDeclaredMethods();
			Field[] fields = clazz.getDeclaredFields();
			// Only fields with a declared method named get plus the capitalized field name are
			// written; getMethod below also needs that method to be public, and a field whose
			// lookup or call throws is skipped.
			for (Field field : fields) {
				try {
					String fieldType = field.getType().getSimpleName();
					String fieldGetName = accessorName(field.getName(), "get");
					if (!hasMethod(methods, fieldGetName)) {
						continue;
					}
					Method fieldGetMet = clazz.getMethod(fieldGetName,
							new Class[] {});
					Object fieldVal = fieldGetMet.invoke(object, new Object[] {});
					String result = null;
					// Date fields become year-month-day hour:minute:second text; every other
					// non-null value becomes its String.valueOf text, so nested beans and numbers
					// are written as JSON strings, not objects.
					if ("Date".equals(fieldType)) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.US);
						result = format.format((Date) fieldVal);
					} else {
						if (null != fieldVal) {
							result = String.valueOf(fieldVal);
						}
					}
					json.key(field.getName());
					// A null result reaches writeValue and is written as JSON null.
					writeValue(json, result);
				} catch (Exception e) {
					continue;
				}
			}
			json.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	public static boolean hasMethod(Method[] methods, String name) {
		for (Method method : methods) {
			// Matches by name only, so any overload with that name counts.
			if (name.equals(method.getName()))
				return true;
		}
		return false;
	}

	/**
	 * 根据属性名获取 get set方法
	 * 
	 * @param type
	 *            (get,set)
	 */
	public static String accessorName(String fieldName, String type) {
		// Example: accessorName("userName", "get") returns "getUserName"; a null or empty name
		// gives null.
		if (fieldName != null && !"".equals(fieldName)) {
			return type + fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
		}
		return null;
	}

	private static boolean isNull(Object object) {
		if (object instanceof JSONObject) {
			return JSONObject.NULL.equals(object);
		}
		return object == null;
	}

	private static boolean isPrimitiveLike(Class<?> c) {
		return isBoolean(c) || isNumber(c) || isString(c);
	}

	public static boolean isBoolean(Class<?> c) {
		return c != null
				&& (boolean.class.isAssignableFrom(c) || Boolean.class
						.isAssignableFrom(c));
	}

	/**
	 * Covers the primitive number types and every Number subclass.
	 */
	public static boolean isNumber(Class<?> c) {
		return c != null
				&& (byte.class.isAssignableFrom(c) || short.class
						.isAssignableFrom(c)
						|| int.class.isAssignableFrom(c)
						|| long.class.isAssignableFrom(c)
						|| float.class.isAssignableFrom(c)
						|| double.class.isAssignableFrom(c) || Number.class
						.isAssignableFrom(c));
	}

	public static boolean isString(Class<?> c) {
		return c != null
				&& (String.class.isAssignableFrom(c)
						|| char.class.isAssignableFrom(c) || Character.class
						.isAssignableFrom(c));
	}

	private static boolean isBean(Class<?> clazz) {
		return clazz != null && !isPrimitiveLike(clazz) && !isArray(clazz)
				&& !isCollection(clazz) && !isMap(clazz);
	}

	public static boolean isArray(Class<?> c) {
		return c != null && c.isArray();
	}

	public static boolean isCollection(Class<?> c) {
		return c != null && Collection.class.isAssignableFrom(c);
	}

	public static boolean isMap(Class<?> c) {
		return c != null && Map.class.isAssignableFrom(c);
	}

	/**
	 * Joins with commas and no trailing comma: ["a","b"] gives "a,b"; a null or empty list gives
	 * "".
	 */
	public static String join(List<String> stringList) {
		String str = "";
		if (stringList != null && stringList.size() > 0) {
			for (String string : stringList) {
				str += string + ",";
			}
			// Drops the comma appended after the last element.
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
