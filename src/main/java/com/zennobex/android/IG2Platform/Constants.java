/*
 * Static settings: the default payment URL and the channel ID stamped on purchases.
 */
package com.zennobex.android.IG2Platform;

public class Constants {
	public static String mRequestURL = "http://payment.example/pay/onestore";
	public static String mChannelID = "";
	public static String ONESTORE_APPID = "";
}
