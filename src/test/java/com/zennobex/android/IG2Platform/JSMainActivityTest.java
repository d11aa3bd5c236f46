/*
 * Robolectric tests of JSMainActivity on its own. Startup must hand the Java object to the game
 * and forward lifecycle events. The DEBUG and PAYCENTER_URL properties set before creation must
 * decide the debug flag and request URL of both the activity and its platform.
 */
package com.zennobex.android.IG2Platform;

import static com.zennobex.android.TestSupport.assertLifecycleForwarded;
import static com.zennobex.android.TestSupport.field;
import static com.zennobex.android.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class JSMainActivityTest {

	@Test
	public void startsAndForwardsLifecycle() {
		ActivityController<JSMainActivity> controller = Robolectric.buildActivity(JSMainActivity.class).setup();
		assertTrue(logs("MySDKPlatform").contains("setJavaObject"));
		assertLifecycleForwarded(controller, new Intent("com.tordevan.demo.OPEN"));
		controller.pause().stop().destroy();
		// onDestroy is checked here because the shared lifecycle helper stops short of destroying.
		assertTrue(logs("KZSdkPlatform").contains("onDestroy"));
	}

	@Test
	public void debugOnlyForExactTrueAndNonEmptyPayCenterUrlReplacesDefault() throws Exception {
		// Debug turns on only for exactly "true", so "TRUE" leaves it off; an empty or absent
		// pay-center URL keeps Constants.mRequestURL, and any other value replaces it.
		assertStart(null, null, false, Constants.mRequestURL);
		assertStart("TRUE", "", false, Constants.mRequestURL);
		assertStart("", "http://localhost:8080/pay", false, "http://localhost:8080/pay");
		assertStart("true", null, true, Constants.mRequestURL);
	}

	private void assertStart(String debug, String payCenterUrl, boolean debugOn, String requestUrl) throws Exception {
		ActivityController<JSMainActivity> controller = Robolectric.buildActivity(JSMainActivity.class);
		// Properties must be set on the built but not yet created activity: mMainApp exists from
		// construction, so get() can fill it before create() runs onCreate.
		if (debug != null) {
			controller.get().mMainApp.setProperty("DEBUG", debug);
		}
		if (payCenterUrl != null) {
			controller.get().mMainApp.setProperty("PAYCENTER_URL", payCenterUrl);
		}
		JSMainActivity activity = controller.create().get();
		assertEquals(debugOn, activity.Debug);
		assertEquals(debugOn, field(activity.myJSPlatform, "mDebug"));
		assertEquals(requestUrl, field(activity.myJSPlatform, "mRequestURL"));
	}
}
