// Stand-in for Tencent MTA's StatService: custom events are only recorded (getEvents); nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
	private static final List<String> EVENTS = new ArrayList<String>();

	public static synchronized void trackCustomEvent(Context context, String eventId, String... args) {
		EVENTS.add(eventId);
	}

	/** The event ids tracked so far, oldest first. */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(EVENTS);
	}
}
