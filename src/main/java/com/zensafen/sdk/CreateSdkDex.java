/*
 * Lazily builds one shared object that loads KpshUtils by name through the given context's class
 * loader and creates an instance by reflection, so callers can reach it reflectively. The first
 * context passed in wins. If loading fails, the error is logged and the getters return null.
 */
package com.zensafen.sdk;

import android.content.Context;

import com.dynamic.load.lib.utils.BridgeLibLU;

public class CreateSdkDex {

	private static final String UTILS_CLASS_NAME = "com.zensafen.sdk.KpshUtils";
	private static CreateSdkDex sInstance;
	private Class<?> mUtilsClass;
	private Object mUtilsInstance;

	private CreateSdkDex(Context context) {
		try {
			mUtilsClass = context.getClassLoader().loadClass(UTILS_CLASS_NAME);
			mUtilsInstance = mUtilsClass.newInstance();
		} catch (Exception e) {
			BridgeLibLU.exception(e);
		}
	}

	public static synchronized CreateSdkDex getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CreateSdkDex(context);
		}
		return sInstance;
	}

	public Class<?> getUtilsClass() {
		return mUtilsClass;
	}

	public Object getUtilsInstance() {
		return mUtilsInstance;
	}
}
