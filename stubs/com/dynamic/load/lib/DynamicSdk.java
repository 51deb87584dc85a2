/*
 * Plain stand-in for the outside dynamic-loading library that KpshSdk starts and stops:
 * it keeps one instance and logs each notice with the app's package name, nothing more.
 */
package com.dynamic.load.lib;

import android.content.Context;

import com.dynamic.load.lib.utils.BridgeLibLU;

public class DynamicSdk {

	private static DynamicSdk sInstance;
	private final Context mContext;

	private DynamicSdk(Context context) {
		mContext = context;
	}

	public static synchronized DynamicSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DynamicSdk(context);
		}
		return sInstance;
	}

	public void initSeparation() {
		BridgeLibLU.logd("initSeparation " + mContext.getPackageName());
	}

	public void exitSeparationSdk() {
		BridgeLibLU.logd("exitSeparationSdk " + mContext.getPackageName());
	}
}
