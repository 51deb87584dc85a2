/*
 * Stand-in for the logger of the outside dynamic-loading library, which no registry serves:
 * only the calls that KpshSdk makes, written through android.util.Log.
 */
package com.dynamic.load.lib.utils;

import android.util.Log;

public class BridgeLibLU {

	private static final String TAG = "BridgeLibLU";

	public static void logd(String msg) {
		Log.d(TAG, msg);
	}

	public static void logv(String msg) {
		Log.v(TAG, msg);
	}

	public static void exception(Throwable e) {
		Log.e(TAG, "exception", e);
	}
}
