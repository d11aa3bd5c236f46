package com.zennobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests share: the app's start, its lifecycle, its log, and its private fields. */
public class TestSupport {

	/** The messages logged under tag, oldest first. The native stand-ins log what reached the game. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Starts the manifest's launcher activity. MainActivity is never destroyed: its onDestroy exits. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/**
	 * Drives a started activity through every lifecycle event it forwards, destroy aside, and checks
	 * that each reached JSMainPlatform and through it the sign-in SDK stand-in.
	 */
	public static void assertLifecycleForwarded(ActivityController<? extends Activity> controller, Intent newIntent) {
		ShadowLog.clear();
		controller.pause().stop().restart().resume();
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		controller.saveInstanceState(new Bundle());
		controller.newIntent(newIntent);
		Intent request = new Intent("com.tordevan.demo.PICK");
		controller.get().startActivityForResult(request, 7);
		Shadows.shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
		List<String> sdk = logs("KZSdkPlatform");
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), sdk.subList(0, 5));
		assertTrue(sdk.contains("onNewIntent " + newIntent));
		assertTrue(sdk.contains("onActivityResult 7 -1 null"));
		assertTrue(logs("kongzhong").containsAll(Arrays.asList("===onConfigurationChanged", "===onSaveInstanceState")));
	}

	/** A private field, declared by the class or one of its superclasses. */
	public static Field declared(Class<?> type, String name) throws NoSuchFieldException {
		for (; ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	public static Object field(Object target, String name) throws Exception {
		return declared(target.getClass(), name).get(target);
	}
}
