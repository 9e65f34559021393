// Backend stand-in (stubs/server): one stored record or one JSON object of a reply, as an ordered
// map of its fields. A missing field reads as "".
package backend;

import java.util.LinkedHashMap;

final class Row extends LinkedHashMap<String, Object> {

	Row() {
	}

	/** Keys and values in turn: row("id", 1, "name", "a"). */
	static Row of(Object... kv) {
		Row row = new Row();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			row.put((String) kv[i], kv[i + 1]);
		}
		return row;
	}

	Row with(String key, Object value) {
		put(key, value);
		return this;
	}

	String s(String key) {
		Object v = get(key);
		return v == null ? "" : v.toString();
	}

	boolean is(String key, String value) {
		return s(key).equals(value);
	}

	double d(String key) {
		try {
			return Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	long l(String key) {
		return (long) d(key);
	}

	/** A new row with these fields only, "" for the missing ones. */
	Row pick(String... keys) {
		Row row = new Row();
		for (String key : keys) {
			row.put(key, s(key));
		}
		return row;
	}
}
