package com.zennobex.android.gpv3purchase;

import com.zennobex.android.gpv3purchase.util.IabHelper;

/**
 * Google Play purchase platform. MainActivity reads mHelper by name.
 */
public class GPV3Purchase {

	public static class GPV3Config {
		public static String PayURL = "";
		public static int RC_REQUEST = 0;
	}

	private IabHelper mHelper = new IabHelper();
}
