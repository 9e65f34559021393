// Replacement for xUtils 2's ResponseInfo: the body of a successful reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
