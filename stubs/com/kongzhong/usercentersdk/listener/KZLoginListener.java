/* Stand-in for the KZ user-center SDK's login listener (see KZSdkPlatform). */
package com.kongzhong.usercentersdk.listener;

public interface KZLoginListener {
	void onSuccess(String token);

	void onFailed(int code);
}
