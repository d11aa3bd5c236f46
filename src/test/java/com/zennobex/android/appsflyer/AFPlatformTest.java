/*
 * Robolectric tests of AFPlatform built on the launched activity. Tracking calls are expected to
 * post their AppsFlyer events to the main looper in call order. getDeviceId should yield null for
 * an absent or empty device id. Stored orders should reach the game once, and only while a
 * purchase is started.
 */
package com.zennobex.android.appsflyer;

import static com.zennobex.android.TestSupport.declared;
import static com.zennobex.android.TestSupport.launch;
import static com.zennobex.android.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AFPlatformTest {

	@Test
	public void eventsAreTrackedOnTheMainLooperInPostingOrder() throws Exception {
		AFPlatform platform = new AFPlatform(launch().get());
		// Idling first runs what launch posted, and the clear drops it, so only the calls below
		// are counted.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
		platform.afSdkNewRegist();
		platform.afStartCreateRole();
		platform.afEndCreateRole();
		platform.afNewTask();
		platform.afStartPay();
		platform.afPay("9.99", "gem100", "Gems");
		platform.afEndPay();
		// Nothing is tracked until the main looper runs the posted work.
		assertTrue(logs("AppsFlyerLib").isEmpty());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<>();
		for (String call : logs("AppsFlyerLib")) {
			// Each message reads "trackEvent name values", so the second word is the event name.
			events.add(call.split(" ")[1]);
		}
		assertEquals(Arrays.asList("sdknewregist", "StartCreateRole", "EndCreateRole", "new_task", "StartPay",
				"af_purchase", "EndPay"), events);
		// The sixth event is the purchase; its values keep the revenue as the given text and add
		// USD as the currency.
		String purchase = logs("AppsFlyerLib").get(5);
		for (String value : new String[] {"af_revenue=9.99", "af_content_id=gem100", "af_content_type=Gems", "af_currency=USD"}) {
			assertTrue(purchase, purchase.contains(value));
		}
	}

	@Test
	public void deviceIdIsNullUnlessTheDeviceHasOne() throws Exception {
		Activity activity = launch().get();
		AFPlatform platform = new AFPlatform(activity);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a missing device id and an empty one give null.
		assertNull(platform.getDeviceId(activity));
		Shadows.shadowOf(telephony).setDeviceId("");
		assertNull(platform.getDeviceId(activity));
		Shadows.shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("356938035643809", platform.getDeviceId(activity));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void storedOrdersReachTheGameOnceAndOnlyWhilePurchaseIsStarted() throws Exception {
		AFPlatform platform = new AFPlatform(launch().get());
		// PayInfo is a non-static inner class, so its constructor takes the enclosing AFPlatform.
		Constructor<?> payInfo = Class.forName(AFPlatform.class.getName() + "$PayInfo").getDeclaredConstructor(AFPlatform.class);
		payInfo.setAccessible(true);
		Object order = payInfo.newInstance(platform);
		declared(order.getClass(), "mStatus").setInt(order, 1);
		declared(order.getClass(), "mOrderID").set(order, "o1");
		declared(order.getClass(), "mProductId").set(order, "gem100");
		((Map<String, Object>) declared(AFPlatform.class, "mOrderList").get(platform)).put("o1", order);

		// update() before startPurchase and after stopPurchase delivers nothing; after a new start
		// the first update delivers the order and the second does not repeat it.
		platform.update();
		platform.startPurchase();
		platform.stopPurchase();
		platform.update();
		assertEquals(0, delivered());
		platform.startPurchase();
		platform.update();
		platform.update();
		assertEquals(1, delivered());
	}

	private int delivered() {
		// Counts exact matches of the delivery line, trailing space included.
		return Collections.frequency(logs("jgxappflyer"), "nativeOnPurchaseDone 1 gem100 o1 ");
	}
}
