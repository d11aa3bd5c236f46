package com.zennobex.android.jgxcore;

import android.app.Activity;

import java.util.Properties;

/**
 * Base activity of the engine. mMainApp holds the app's properties and exists from construction
 * on, so subclasses may set them before super.onCreate.
 */
public class SimpleActivity extends Activity {

	public Properties mMainApp = new Properties();
}
