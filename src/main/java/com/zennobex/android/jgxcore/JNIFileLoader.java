/*
 * Holds one process-wide debug flag, false until code sets it.
 */
package com.zennobex.android.jgxcore;

public class JNIFileLoader {
	public static boolean mDebug = false;
}
