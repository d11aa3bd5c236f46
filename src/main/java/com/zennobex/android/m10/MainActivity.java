/*
 * Android activity that sets a font property and purchase configuration, creates the base purchase
 * activity, then builds a JSMainPlatform and an AFPlatform and forwards lifecycle callbacks to
 * them. Both platform objects are created in onCreate after super.onCreate, and every later
 * callback uses them without a null check. Reflection reaches a private purchase helper to turn on
 * its debug logging. Destroying the activity ends the whole process.
 */
package com.zennobex.android.m10;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zennobex.android.IG2Platform.JSMainPlatform;
import com.zennobex.android.appsflyer.AFPlatform;
import com.zennobex.android.gpv3purchase.GPV3Activity;
import com.zennobex.android.gpv3purchase.GPV3Purchase;
import com.zennobex.android.gpv3purchase.util.IabHelper;
import com.zennobex.android.jgxcore.JNIFileLoader;

import java.lang.reflect.Field;

public class MainActivity extends GPV3Activity {

	JSMainPlatform myJSPlatform = null;
	AFPlatform myAFPlatform = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// These values are set before super.onCreate, so they are already in place while the base
		// activity's creation runs.
		mMainApp.setProperty("FontName", "arts1.ttf");
		
		GPV3Purchase.GPV3Config.PayURL = "https://payment.example/pay/googleplay";
		GPV3Purchase.GPV3Config.RC_REQUEST = 2323;
		
		super.onCreate(savedInstanceState);
		myJSPlatform = new JSMainPlatform(this, true, "");
		myAFPlatform = new AFPlatform(this);

		
		JNIFileLoader.mDebug = true;
		
		// enable IAP debug logging through the private purchase helper
		try {
			// Reads GPV3Activity's private mGPV3Platform from this instance, then GPV3Purchase's
			// private mHelper from that object. A missing field, a null platform or a null helper
			// raises an exception that the catch below prints, and creation carries on without
			// debug logging.
			Field platformField = GPV3Activity.class.getDeclaredField("mGPV3Platform");
			platformField.setAccessible(true);
			Object purchasePlatform = platformField.get(this);
			
			Field helperField = GPV3Purchase.class.getDeclaredField("mHelper");
			helperField.setAccessible(true);
			IabHelper helper = (IabHelper) helperField.get(purchasePlatform);
			helper.enableDebugLogging(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The JS platform gets every forwarded callback, while the AF platform gets only resume,
		// pause and destroy.
		myJSPlatform.onResume();
		myAFPlatform.onResume();
	}

	@Override
	public void onRestart(){
		super.onRestart();
		myJSPlatform.onRestart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		myJSPlatform.onPause();
		myAFPlatform.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		myJSPlatform.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		myJSPlatform.onStart();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		myJSPlatform.onDestroy();
		myAFPlatform.onDestroy();
		this.finish();
		// Exits the process once both platforms have handled destroy.
		System.exit(0);
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig){
		 super.onConfigurationChanged(newConfig);
		 myJSPlatform.onConfigurationChanged(newConfig);
	 }
	
	 @Override
	 public void onSaveInstanceState(Bundle outState){
		 super.onSaveInstanceState(outState);
		 myJSPlatform.onSaveInstanceState(outState);
	 }
	 
	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		myJSPlatform.onNewIntent(intent);
		// Makes later getIntent calls return this intent rather than the one that launched the
		// activity.
		this.setIntent(intent);
	}
	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Activity results are forwarded to the JS platform only.
		myJSPlatform.onActivityResult(requestCode, resultCode, data); 
	 }
}
