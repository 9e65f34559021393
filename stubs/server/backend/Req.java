// Backend stand-in (stubs/server): one request's parameters, the query string, a url-encoded form and
// a multipart body merged into one map (the first value of a repeated key wins), and its uploaded files.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

	/** An uploaded file: the part's file name and its bytes. */
	static final class Upload {
		final String name;
		final byte[] data;

		Upload(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}
	}

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Req(String rawQuery, String contentType, InputStream body) throws IOException {
		form(rawQuery);
		byte[] data = readAll(body);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			multipart(data, boundary(contentType));
		} else if (data.length > 0) {
			form(new String(data, StandardCharsets.UTF_8));
		}
	}

	boolean has(String key) {
		return params.containsKey(key);
	}

	String s(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	boolean is(String key, String value) {
		return s(key).equals(value);
	}

	/** The first of these keys that is not empty. */
	String first(String... keys) {
		for (String key : keys) {
			if (!s(key).isEmpty()) {
				return s(key);
			}
		}
		return "";
	}

	/** A value the action can't do without: refused with code 2 when missing. */
	String need(String key) {
		String v = s(key);
		if (v.isEmpty()) {
			throw new Fail(2, "请求参数有误：缺少" + key);
		}
		return v;
	}

	int i(String key, int def) {
		try {
			return (int) Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	Upload file(String key) {
		return files.get(key);
	}

	/** Page pageIndex (from 1) of pageSize rows; the whole list when no page size is given. */
	<T> List<T> page(List<T> list) {
		int size = i("pageSize", 0);
		if (size <= 0) {
			return list;
		}
		int from = (Math.max(i("pageIndex", 1), 1) - 1) * size;
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private void add(String key, String value) {
		if (!params.containsKey(key)) {
			params.put(key, value);
		}
	}

	private void form(String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : "";
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + blank.length, Math.max(end, head + blank.length));
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			if (name != null && fileName != null) {
				if (!files.containsKey(name)) {
					files.put(name, new Upload(fileName, content));
				}
			} else if (name != null) {
				add(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?<![\\w])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] needle, int from) {
		outer: for (int i = from; i <= data.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (data[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
