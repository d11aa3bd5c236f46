/*
 * Robolectric tests that launch the manifest's launcher activity as MainActivity and check its
 * startup: both platforms exist and handed the game their Java objects, AppsFlyer tracking starts
 * in the expected order, and the debug flags are on. Further tests cover lifecycle forwarding,
 * toasts, and the device id used without the phone-state permission.
 */
package com.zennobex.android.m10;

import static com.zennobex.android.TestSupport.assertLifecycleForwarded;
import static com.zennobex.android.TestSupport.field;
import static com.zennobex.android.TestSupport.launch;
import static com.zennobex.android.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zennobex.android.jgxcore.JNIFileLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFromLauncherIntent() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is captured during launch and must stay empty; the finally restores it
		// even if launch throws.
		System.setErr(new PrintStream(printed, true));
		MainActivity activity;
		try {
			activity = (MainActivity) launch().get();
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
		assertNotNull(activity.myJSPlatform);
		assertNotNull(activity.myAFPlatform);
		assertTrue(logs("MySDKPlatform").contains("setJavaObject"));
		assertTrue(logs("jgxappflyer").contains("setJavaObject"));
		List<String> appsFlyer = logs("AppsFlyerLib");
		int tracking = appsFlyer.indexOf("startTracking placeholder-not-a-real-af-key");
		// tracking > 0 proves that startTracking with the configured key was logged, since indexOf
		// gives -1 otherwise, and leaves room for setAndroidIdData right before it; OpenGame must
		// be tracked right after.
		assertTrue(tracking > 0 && appsFlyer.get(tracking - 1).startsWith("setAndroidIdData"));
		assertTrue(appsFlyer.get(tracking + 1).startsWith("trackEvent OpenGame"));
		assertTrue(JNIFileLoader.mDebug);
		// field() searches superclasses, so it also reads private fields declared above
		// MainActivity.
		Object helper = field(field(activity, "mGPV3Platform"), "mHelper");
		assertEquals(true, field(helper, "mDebugLog"));
	}

	@Test
	public void startsWithoutPhoneStatePermissionOnTheWifiAddress() throws Exception {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission both platforms are expected to use 02:00:00:00:00:00,
		// the fixed Wi-Fi MAC address Android reports to apps since Android 6.0.
		Shadows.shadowOf(telephony).setReadPhoneStatePermission(false);
		MainActivity activity = (MainActivity) launch().get();
		assertEquals("02:00:00:00:00:00", field(activity.myJSPlatform, "mIMEI"));
		assertEquals("02:00:00:00:00:00", field(activity.myAFPlatform, "mIMEI"));
	}

	@Test
	public void forwardsLifecycleToPlatformAndSdk() throws Exception {
		ActivityController<?> controller = launch();
		Intent intent = new Intent("com.tordevan.demo.OPEN");
		assertLifecycleForwarded(controller, intent);
		// The activity's intent must become the one passed through onNewIntent.
		assertSame(intent, controller.get().getIntent());
	}

	@Test
	public void showToastOnBothPlatforms() throws Exception {
		MainActivity activity = (MainActivity) launch().get();
		// Each call must show its text as the newest toast.
		activity.myJSPlatform.ShowToast("sign-in");
		assertEquals("sign-in", ShadowToast.getTextOfLatestToast());
		activity.myAFPlatform.ShowToast("tracking");
		assertEquals("tracking", ShadowToast.getTextOfLatestToast());
	}
}
