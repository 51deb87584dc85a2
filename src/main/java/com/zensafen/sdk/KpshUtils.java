/*
 * Sends requests to the push service by starting a service with an explicit intent. Every intent
 * is built by newServiceIntent: it carries one shared action, targets the push package, and names
 * the real operation and the caller's package in extras. Each public method adds its own extras on
 * top of that.
 */
package com.zensafen.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dynamic.load.lib.utils.BridgeLibLU;

public class KpshUtils {

	public void msgOperationCallback(Context context, int msgId, String operation) {
		Intent intent = newServiceIntent(context, "com.zensafen.sdk.action.msgOperation");
		intent.putExtra("msgId", msgId);
		intent.putExtra("operation", operation);
		context.startService(intent);
		BridgeLibLU.logv("msgOperationCallback() intent = " + intent);
	}

	public boolean setAppKpshTag(Context context, String appTag) {
		Intent intent = newServiceIntent(context, "com.zensafen.sdk.action.setAppTag");
		intent.putExtra("appTag", appTag);
		ComponentName component = context.startService(intent);
		BridgeLibLU.logv("setAppKpshTag() intent = " + intent + " component = " + component);
		// startService returns null when no service matched, so the result reports only whether
		// the intent was delivered.
		return component != null;
	}

	private Intent newServiceIntent(Context context, String startServiceAction) {
		Intent intent = new Intent("com.zensafen.sdk.action.KpshService");
		intent.setPackage("com.android.donutbase01");
		intent.putExtra("START_SERVICE_ACTION", startServiceAction);
		intent.putExtra("KPSH_PACKAGENAME", context.getPackageName());
		return intent;
	}
}
