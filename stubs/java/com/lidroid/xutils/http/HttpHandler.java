// Replacement for xUtils 2's HttpHandler: one request sent over HttpURLConnection on a background
// thread, its callbacks posted to the main looper; cancel() drops the callbacks and the connection.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Set<HttpHandler<?>> LIVE = Collections.synchronizedSet(new HashSet<HttpHandler<?>>());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final int retryCount;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
			int retryCount) {
		this.method = method;
		this.params = params != null ? params : new RequestParams();
		this.callBack = callBack;
		this.retryCount = retryCount;
		String q = RequestParams.encode(this.params.query);
		if (method == HttpRequest.HttpMethod.GET && !this.params.body.isEmpty()) {
			q = q.isEmpty() ? RequestParams.encode(this.params.body) : q + "&" + RequestParams.encode(this.params.body);
		}
		this.url = q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q;
	}

	/** Calls onStart on the UI thread, then sends on the executor. */
	public void start(final Executor executor) {
		LIVE.add(this);
		callBack.setRequestUrl(url);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
			executor.execute(this);
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
					executor.execute(HttpHandler.this);
				}
			});
		}
	}

	public void cancel() {
		// Cancelling only drops the callbacks: onCancelled is never called here, unlike xUtils,
		// which reports the cancel to the callback.
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public static void cancelAll() {
		synchronized (LIVE) {
			for (HttpHandler<?> h : LIVE) {
				h.cancel();
			}
			LIVE.clear();
		}
	}

	/** Whether a request is still on the wire or its answer not yet handed to its callback. */
	public static boolean pending() {
		return !LIVE.isEmpty();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		if (cancelled) {
			LIVE.remove(this);
			return;
		}
		for (int attempt = 0;; attempt++) {
			try {
				send();
				return;
			} catch (ConnectException e) {
				// Only a refused connection is retried, with no delay; any other I/O error fails
				// at once, whereas the library's retry handler also retries several other I/O
				// failures.
				if (attempt >= retryCount || cancelled) {
					fail(new HttpException(e), e.toString());
					return;
				}
			} catch (IOException e) {
				fail(new HttpException(e), e.toString());
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void send() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			c.setRequestMethod(method.name());
			if (method != HttpRequest.HttpMethod.GET) {
				c.setDoOutput(true);
				if (params.files.isEmpty()) {
					byte[] form = RequestParams.encode(params.body).getBytes("UTF-8");
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					c.setFixedLengthStreamingMode(form.length);
					OutputStream out = c.getOutputStream();
					out.write(form);
					out.close();
				} else {
					writeMultipart(c);
				}
			}
			int status = c.getResponseCode();
			if (status >= 300) {
				String reason = c.getResponseMessage();
				fail(new HttpException(status, reason), reason);
				return;
			}
			// No onLoading progress is reported while sending or reading, unlike the library.
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body is always read as text and cast to T; the library can also save a download
			// to a file, which this stub never does.
			final ResponseInfo<T> info = new ResponseInfo<T>((T) buf.toString(charset(c.getContentType())), status);
			deliver(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} finally {
			c.disconnect();
		}
	}

	private void writeMultipart(HttpURLConnection c) throws IOException {
		String boundary = "----xutils" + System.nanoTime();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setChunkedStreamingMode(8192);
		OutputStream out = c.getOutputStream();
		for (String[] p : params.body) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((p[1] == null ? "" : p[1]).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Object[] p : params.files) {
			File f = (File) p[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
					+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f);
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private void fail(final HttpException error, final String msg) {
		deliver(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void deliver(final Runnable r) {
		if (cancelled) {
			LIVE.remove(this);
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				LIVE.remove(HttpHandler.this);
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
