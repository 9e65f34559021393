/*
 * Synchronous HTTP POST over HttpURLConnection, meant for background threads. post checks the
 * parameters: if any value is a File, writeMultipart sends a multipart/form-data body; otherwise
 * the body is a URL-encoded form. The response, or the error body for status 400 and above, is
 * read line by line in the given charset. getDoPostURL wraps post and turns an IOException into
 * "".
 */
package com.privibex.mobile.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 POST（在后台线程调用）：表单，参数中有 File 时为 multipart
 */
public class HttpClientUtils {

	private static final int TIMEOUT = 20000;

	/**
	 * @param pretty 为 true 时每行后保留换行
	 * @return 响应内容，失败时为 ""
	 */
	public static String getDoPostURL(String url, Map<String, String> params, String charset, boolean pretty) {
		// Because of this, a failed request and an empty response body look the same to the
		// caller.
		try {
			return post(url, params, charset, pretty);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String post(String url, Map<String, ?> params, String charset, boolean pretty) throws IOException {
		// One File value switches the whole request to multipart, and all other values are then
		// sent as text parts.
		boolean multipart = false;
		for (Object value : params.values()) {
			if (value instanceof File) {
				multipart = true;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (multipart) {
				// The boundary comes from the current time in milliseconds.
				String boundary = "----privibex" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				writeMultipart(conn.getOutputStream(), params, charset, boundary);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Keys and values are encoded in the given charset; e.g. key "a b" with value
					// "x&y" becomes "a+b=x%26y". A null value is sent as the text "null", and the
					// map's iteration order sets the field order.
					body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
				}
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes(charset));
				out.close();
			}
			// For 400 and above, the error stream is read so the server's error text is returned,
			// since getInputStream throws for those codes. A missing error body gives "".
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so without pretty a response of "a\nb" comes back
				// as "ab".
				result.append(line);
				if (pretty) {
					// The separator is added after every line, the last included.
					result.append(System.getProperty("line.separator"));
				}
			}
			reader.close();
			return result.toString();
		} finally {
			// Disconnect runs on both return and exception.
			conn.disconnect();
		}
	}

	private static void writeMultipart(OutputStream os, Map<String, ?> params, String charset, String boundary)
			throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// Each part is "--boundary" CRLF, headers, a blank line, the content and a CRLF; the
			// body then ends with "--boundary--".
			out.write(("--" + boundary + "\r\n").getBytes(charset));
			Object value = entry.getValue();
			if (value instanceof File) {
				File file = (File) value;
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
				FileInputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes(charset));
				out.write(String.valueOf(value).getBytes(charset));
			}
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		// Closing the DataOutputStream also closes the connection's output stream, ending the
		// request body before the response is read.
		out.close();
	}
}
