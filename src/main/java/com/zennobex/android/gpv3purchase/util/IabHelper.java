/*
 * Keeps the helper's debug-logging switch; each change logs the new state.
 */
package com.zennobex.android.gpv3purchase.util;

import android.util.Log;

public class IabHelper {

	boolean mDebugLog = false;

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
		Log.d("IabHelper", "debug logging " + (enable ? "on" : "off"));
	}
}
