// Stand-in for Baidu push's PushManager: startWork is only recorded (getStartedKeys); no push service runs.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	private static final List<String> STARTED = new ArrayList<String>();

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		STARTED.add(apiKey);
	}

	/** The api keys startWork was called with, oldest first. */
	public static synchronized List<String> getStartedKeys() {
		return new ArrayList<String>(STARTED);
	}
}
