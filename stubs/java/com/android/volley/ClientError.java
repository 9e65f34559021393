// Replacement for Volley's ClientError (a 4xx reply), which the served Volley 1.0.10 lacks.
package com.android.volley;

public class ClientError extends ServerError {
	public ClientError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ClientError() {
		super();
	}
}
