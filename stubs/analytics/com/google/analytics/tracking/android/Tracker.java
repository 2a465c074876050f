/*
 * Stand-in for Google Analytics v3's Tracker: keeps the values set on it; a hit is logged, not sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();

	public void set(String key, String value) {
		values.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(values);
		all.putAll(hit);
		Log.d("Tracker", "hit not sent (stand-in): " + all);
	}
}
