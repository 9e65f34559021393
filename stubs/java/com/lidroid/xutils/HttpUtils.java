// Replacement for xUtils 2's HttpUtils: sends requests over HttpURLConnection on a small thread pool;
// getHttpClient() is a no-op handle kept for the callers that tidy its connections.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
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
