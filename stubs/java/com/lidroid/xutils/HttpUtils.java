// Replacement for xUtils 2's HttpUtils: sends requests over HttpURLConnection on one background thread, so answers
// come back in the order the requests were sent; cancelAll() lets a test drop what an earlier test left on the wire;
// getHttpClient() is a no-op handle kept for the callers that tidy its connections.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private final Client client = new Client();
	private int retryCount = 3;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		// only GET replies are cached by xUtils; every request here is a POST
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		this.retryCount = count;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, retryCount);
		handler.start(EXECUTOR);
		return handler;
	}

	/** Cancels every request not answered yet (their callbacks are dropped) and waits until none is on the wire. */
	public static void cancelAll() {
		HttpHandler.cancelAll();
		try {
			EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Client getHttpClient() {
		return client;
	}

	/** Connections are HttpURLConnection's own pool: nothing to close here. */
	public static class Client {
		private final ConnectionManager manager = new ConnectionManager();

		public ConnectionManager getConnectionManager() {
			return manager;
		}
	}

	public static class ConnectionManager {
		public void closeExpiredConnections() {
		}
	}
}
