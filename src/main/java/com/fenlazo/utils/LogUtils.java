/*
 * Debug logging under one tag; null becomes "null", and logMap writes one line per entry.
 */
package com.fenlazo.utils;

import android.util.Log;

import java.util.Map;

public class LogUtils {
	private static final String TAG = "toilet";

	public static void log(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logMap(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			log(entry.getKey() + " = " + entry.getValue());
		}
	}
}
