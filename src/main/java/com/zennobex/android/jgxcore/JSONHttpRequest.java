/*
 * Cancel only sets the handle's volatile flag, so other threads see it.
 */
package com.zennobex.android.jgxcore;

import android.content.Context;

public class JSONHttpRequest {

	public JSONHttpRequest(Context context, int threadCount) {
	}

	public void cancel(JSONHttpRequestStub request) {
		request.mCancelled = true;
	}
}
