package com.zennobex.android.jgxcore;

/**
 * The handle of one request made through JSONHttpRequest.
 */
public class JSONHttpRequestStub {
	volatile boolean mCancelled = false;
}
