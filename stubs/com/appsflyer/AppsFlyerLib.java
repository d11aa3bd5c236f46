/*
 * Stand-in for the AppsFlyer ad-attribution SDK, whose real library sends to AppsFlyer's servers,
 * which no machine here may reach. Only the members AFPlatform calls; each logs its arguments under
 * the tag "AppsFlyerLib" and does nothing else.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	public void setImeiData(String imei) {
		Log.d(TAG, "setImeiData " + imei);
	}

	public void setAndroidIdData(String androidId) {
		Log.d(TAG, "setAndroidIdData " + androidId);
	}

	public void startTracking(Application application, String key) {
		Log.d(TAG, "startTracking " + key);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
	}
}
