// Backend stand-in (stubs/server): the reply envelope {"code","message","response","extra"} that every
// action answers with, and a small JSON writer (null is written as "", so no key is ever null).
package backend;

import java.util.Collection;
import java.util.Map;

final class Reply {

	final int code;
	final String message;
	final Object response;
	final Row extra = new Row();
	/** Keys beside the envelope's own (the motorcade list's success and motorcades). */
	final Row top = new Row();

	Reply(int code, String message, Object response) {
		this.code = code;
		this.message = message;
		this.response = response;
	}

	static Reply ok(Object response) {
		return new Reply(0, "", response);
	}

	Reply extra(String key, Object value) {
		extra.put(key, value);
		return this;
	}

	String json() {
		Row all = Row.of("code", code, "message", message, "response", response, "extra", extra);
		all.putAll(top);
		StringBuilder sb = new StringBuilder();
		write(sb, all);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : String.valueOf(d));
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			quote(sb, v == null ? "" : v.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
