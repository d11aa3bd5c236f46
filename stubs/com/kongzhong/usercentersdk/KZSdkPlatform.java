/*
 * Stand-in for the KZ user-center (sign-in) SDK, which no registry serves. Only the members
 * JSMainPlatform calls. login fails without an active network and otherwise succeeds with a token
 * made for that login; logout succeeds; userCenter stands for a player who logs out in the user
 * center. Every other call logs its arguments under the tag "KZSdkPlatform".
 */
package com.kongzhong.usercentersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.kongzhong.usercentersdk.listener.KZLoginListener;
import com.kongzhong.usercentersdk.listener.KZLogoutListener;

import java.util.UUID;

public class KZSdkPlatform {

	private static final int ERROR_NO_NETWORK = -1;
	private static final String TAG = "KZSdkPlatform";
	private static final KZSdkPlatform sInstance = new KZSdkPlatform();

	private KZLogoutListener mLogoutListener = null;

	public static KZSdkPlatform getInstance() {
		return sInstance;
	}

	public void init(Activity activity, Object config) {
		Log.d(TAG, "init " + activity.getClass().getName() + " " + config);
	}

	public void setLogoutListener(KZLogoutListener listener) {
		mLogoutListener = listener;
	}

	public void login(Activity activity, KZLoginListener listener) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.onFailed(ERROR_NO_NETWORK);
		} else {
			listener.onSuccess(UUID.randomUUID().toString());
		}
	}

	public void logout(Activity activity, KZLogoutListener listener) {
		listener.onSuccess("logout");
	}

	public void userCenter(Activity activity) {
		Log.d(TAG, "userCenter");
		if (mLogoutListener != null) {
			mLogoutListener.onSuccess("userCenter logout");
		}
	}

	public void share(String title, String desc, String contentUrl, String imageUrl) {
		Log.d(TAG, "share " + title + " " + desc + " " + contentUrl + " " + imageUrl);
	}

	public void invite(String appLinkUrl, String previewImageUrl) {
		Log.d(TAG, "invite " + appLinkUrl + " " + previewImageUrl);
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onRestart() {
		Log.d(TAG, "onRestart");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onStop() {
		Log.d(TAG, "onStop");
	}

	public void onStart() {
		Log.d(TAG, "onStart");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}
}
