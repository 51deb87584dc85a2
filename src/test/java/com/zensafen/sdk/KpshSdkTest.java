/*
 * Robolectric tests for KpshSdk's public calls. Service-sending calls are checked by draining the
 * started-service queue and matching the common intent envelope plus each call's extras. Parsing
 * is checked against JSON in a Bundle. Asset-dependent lookups run twice: once with the app's own
 * assets and once through a context whose assets miss, which forces the fallback path.
 */
package com.zensafen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KpshSdkTest {

	private static final String PACKAGE = "com.zensafen.sdk.example";
	/**
	 * Its package name is PACKAGE, which every intent is expected to carry in KPSH_PACKAGENAME.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The example app with no assets of its own, so the fallback branches run. */
	private final Context noAssets = new ContextWrapper(app) {
		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	};

	/**
	 * Waits up to about five seconds for intents started from a worker thread, and returns null if
	 * none arrives.
	 */
	private Intent nextService() throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 250 && (intent = shadowOf(app).getNextStartedService()) == null; i++) {
			Thread.sleep(20);
		}
		return intent;
	}

	private static Bundle msgBundle(String msg) {
		Bundle data = new Bundle();
		data.putString("msg", msg);
		return data;
	}

	/**
	 * Checks the envelope that newServiceIntent puts on every request.
	 */
	private void assertServiceIntent(Intent intent, String startServiceAction) {
		assertEquals("com.zensafen.sdk.action.KpshService", intent.getAction());
		assertEquals("com.android.donutbase01", intent.getPackage());
		assertEquals(startServiceAction, intent.getStringExtra("START_SERVICE_ACTION"));
		assertEquals(PACKAGE, intent.getStringExtra("KPSH_PACKAGENAME"));
	}

	@Test
	public void initAndExitNotifyDynamicSdkForTheApp() {
		KpshSdk.initSdk(app);
		KpshSdk.AppExitNotifyKpsh(app);
		// Init and exit each log a line tagged BridgeLibLU that includes the package name.
		String logs = ShadowLog.getLogsForTag("BridgeLibLU").toString();
		assertTrue(logs, logs.contains("initSeparation " + PACKAGE));
		assertTrue(logs, logs.contains("exitSeparationSdk " + PACKAGE));
	}

	@Test
	public void stringToKpshMsgReadsTheFirstMessage() {
		// The second message is ignored; only the first entry in the array is read.
		KpshMsg msg = KpshSdk.stringToKpshMsg(msgBundle("{\"Msg\":[{\"Mid\":7,\"Mti\":\"T\",\"Mb\":\"B\",\"S1\":1,\"S2\":2,\"S3\":3},"
				+ "{\"Mid\":8,\"Mti\":\"X\"}]}"));
		assertEquals(7, msg.getMsgId());
		assertEquals("T", msg.getMsgTitle());
		assertEquals("B", msg.getMsgBody());
		assertEquals(1, msg.getAllowClear());
		assertEquals(2, msg.getAllowRing());
		assertEquals(3, msg.getAllowVibrate());
	}

	@Test
	public void stringToKpshMsgLeavesMissingFieldsUnsetAndRejectsNonJson() {
		// Keys absent from the message leave strings null and ints 0.
		KpshMsg msg = KpshSdk.stringToKpshMsg(msgBundle("{\"Msg\":[{\"Mid\":9,\"S2\":1}]}"));
		assertEquals(9, msg.getMsgId());
		assertNull(msg.getMsgTitle());
		assertNull(msg.getMsgBody());
		assertEquals(0, msg.getAllowClear());
		assertEquals(1, msg.getAllowRing());
		assertEquals(0, msg.getAllowVibrate());
		// Input that is not JSON yields null rather than a throw.
		assertNull(KpshSdk.stringToKpshMsg(msgBundle("not json")));
	}

	@Test
	public void msgOperationAndAppTagReachThePushService() throws Exception {
		KpshSdk.msgOperationCallback(app, 42, "click");
		Intent intent = nextService();
		assertServiceIntent(intent, "com.zensafen.sdk.action.msgOperation");
		assertEquals(42, intent.getIntExtra("msgId", -1));
		assertEquals("click", intent.getStringExtra("operation"));

		assertTrue(KpshSdk.setAppKpshTag(app, "vip"));
		intent = nextService();
		assertServiceIntent(intent, "com.zensafen.sdk.action.setAppTag");
		assertEquals("vip", intent.getStringExtra("appTag"));
	}

	@Test
	public void setTopAppSendsEveryExtraAndFirstInOnlyOnce() throws Exception {
		KpshSdk.setTopApp(app, "com.game", 1, "Game");
		Intent intent = nextService();
		assertServiceIntent(intent, "com.cooee.action.getTopAppPackage");
		assertEquals("com.game", intent.getStringExtra("appPkgName"));
		assertEquals(1, intent.getIntExtra("appBuildIn", -1));
		assertEquals("Game", intent.getStringExtra("appTitle"));
		// These are the same values that getP04 and getPmc return for the app.
		assertEquals("P04-CONFIG-0001", intent.getStringExtra("KPSH_P04"));
		assertEquals("PMC-WAWA-7", intent.getStringExtra("KPSH_PMC"));
		assertTrue(intent.getBooleanExtra("KPSH_FIRST_IN", false));

		KpshSdk.setTopApp(app, "com.game", 1, "Game");
		// The default of true means the test passes only if the second call explicitly sends
		// false.
		assertFalse(nextService().getBooleanExtra("KPSH_FIRST_IN", true));

		// With a null context nothing is sent. The queue is checked at once, with no polling.
		KpshSdk.setTopApp(null, "com.game", 1, "Game");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void isExistSDCardOnlyWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(KpshSdk.isExistSDCard());
		// Read-only storage does not count as present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(KpshSdk.isExistSDCard());
	}

	@Test
	public void checkApkExistFindsInstalledPackagesOnly() {
		assertTrue(KpshSdk.checkApkExist(app, PACKAGE));
		// The push service package is not installed in the test environment, and empty or null
		// names return false.
		assertFalse(KpshSdk.checkApkExist(app, "com.android.donutbase01"));
		assertFalse(KpshSdk.checkApkExist(app, ""));
		assertFalse(KpshSdk.checkApkExist(app, null));
	}

	@Test
	public void getPmcFromAssetsElseFromTheApk() {
		assertEquals("PMC-WAWA-7", KpshSdk.getPmc(app));
		assertEquals("PMC-APK-3", KpshSdk.getPmc(noAssets));
	}

	@Test
	public void getP04FromConfigElseFromTheManifest() {
		assertEquals("P04-CONFIG-0001", KpshSdk.getP04(app));
		assertEquals("P04-MANIFEST-0002", KpshSdk.getP04(noAssets));
	}

	@Test
	public void enableNetworkWithoutTheLauncher() {
		assertTrue(KpshSdk.enableNetwork());
	}
}
