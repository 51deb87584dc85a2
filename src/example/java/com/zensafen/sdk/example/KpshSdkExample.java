/*
 * Runs each public KpshSdk call once against a Robolectric application and prints the results to
 * standard output. It parses a sample push message and then feeds that message's id into the click
 * callback. After each call that starts the push service, the run polls Robolectric's queue of
 * started services and prints the intent it finds. The SDK is initialised first and notified of
 * app exit last.
 */
package com.zensafen.sdk.example;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zensafen.sdk.KpshMsg;
import com.zensafen.sdk.KpshSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example app: calls each of the SDK's jobs once, as an app does, and prints what it gets.
 * Run it with: mvn -B -q test -Dtest=KpshSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class KpshSdkExample {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, including the BridgeLibLU lines, to the console.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		KpshSdk.initSdk(app);

		Bundle data = new Bundle();
		// Only the first entry of the "Msg" array is read: Mid, Mti and Mb become id, title and
		// body, and S1, S2 and S3 become the clear, ring and vibrate values.
		data.putString("msg", "{\"Msg\":[{\"Mid\":42,\"Mti\":\"Hello\",\"Mb\":\"A new level is out\",\"S1\":1,\"S2\":0,\"S3\":1}]}");
		KpshMsg msg = KpshSdk.stringToKpshMsg(data);
		System.out.println("stringToKpshMsg: id=" + msg.getMsgId() + " title=" + msg.getMsgTitle()
				+ " body=" + msg.getMsgBody() + " clear=" + msg.getAllowClear()
				+ " ring=" + msg.getAllowRing() + " vibrate=" + msg.getAllowVibrate());
		KpshSdk.msgOperationCallback(app, msg.getMsgId(), "click");
		printSentIntent(app);
		System.out.println("setAppKpshTag: " + KpshSdk.setAppKpshTag(app, "example-tag"));
		printSentIntent(app);

		System.out.println("isExistSDCard: " + KpshSdk.isExistSDCard());
		// The app's own package is installed, but the push service package is not installed under
		// Robolectric, so the second check prints false.
		System.out.println("checkApkExist(" + app.getPackageName() + "): " + KpshSdk.checkApkExist(app, app.getPackageName()));
		System.out.println("checkApkExist(com.android.donutbase01): " + KpshSdk.checkApkExist(app, "com.android.donutbase01"));
		System.out.println("getPmc: " + KpshSdk.getPmc(app));
		System.out.println("getP04: " + KpshSdk.getP04(app));
		System.out.println("getP04FromManifest: " + KpshSdk.getP04FromManifest(app));
		System.out.println("enableNetwork: " + KpshSdk.enableNetwork());

		// setTopApp sends from a worker thread: wait for each Intent before the next call.
		KpshSdk.setTopApp(app, "com.example.game", 1, "Example game");
		printSentIntent(app);
		KpshSdk.setTopApp(app, "com.example.game", 0, "Example game");
		printSentIntent(app);
		KpshSdk.AppExitNotifyKpsh(app);
	}

	/**
	 * Polls at most 250 times with a 20 ms sleep, which is about five seconds. Each found intent
	 * is taken off the queue, so every call consumes exactly one intent.
	 */
	private static void printSentIntent(Application app) throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 250 && (intent = shadowOf(app).getNextStartedService()) == null; i++) {
			Thread.sleep(20);
		}
		// Prints "nothing" when the wait runs out with no intent.
		System.out.println("push service got " + (intent == null ? "nothing" : intent.getAction() + " " + intent.getExtras()));
	}
}
