/* Stand-in for the KZ user-center SDK's logout listener (see KZSdkPlatform). */
package com.kongzhong.usercentersdk.listener;

public interface KZLogoutListener {
	void onSuccess(String msg);

	void onFailed(int code);
}
