/*
 * Activity that reads the DEBUG and PAYCENTER_URL properties from mMainApp, builds one
 * JSMainPlatform in onCreate, and forwards each lifecycle, configuration, new-intent and
 * activity-result callback to it. Every forward runs after the superclass call, and it relies on
 * myJSPlatform having been created in onCreate.
 */
package com.zennobex.android.IG2Platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennobex.android.jgxcore.SimpleActivity;

public class JSMainActivity  extends SimpleActivity {

    JSMainPlatform myJSPlatform=null;

	boolean Debug = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("", "===JSMainActivityonCreate");

		String debugProperty = mMainApp.getProperty("DEBUG");
		// Only the exact string "true" turns debug on; a missing, empty or differently cased value
		// leaves it off.
		if(!TextUtils.isEmpty(debugProperty) && debugProperty.equals("true")){
			Debug= true;
		}

		// An empty or missing PAYCENTER_URL is passed through, and the platform then keeps its
		// default URL from Constants.
		myJSPlatform=new JSMainPlatform(this, Debug, mMainApp.getProperty("PAYCENTER_URL"));

	}

	public void onAttach(Activity activity)
	{
	}
	
	public void onDetach()
	{
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		myJSPlatform.onResume();
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
		myJSPlatform.onRestart();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		myJSPlatform.onPause();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		myJSPlatform.onStop();
	}
	@Override
	public void onStart()
	{
		super.onStart();
		myJSPlatform.onStart();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		myJSPlatform.onDestroy();
	}	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		myJSPlatform.onConfigurationChanged(newConfig);
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		myJSPlatform.onSaveInstanceState(outState);
	}
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		myJSPlatform.onNewIntent(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		myJSPlatform.onActivityResult(requestCode,resultCode,data);
	}


}
