/*
 * Stand-in for the game's native library MySDKPlatform, which is not part of this project: the
 * native methods of com.zennobex.android.IG2Platform.JSMainPlatform. Each logs its name and
 * arguments under the tag "MySDKPlatform"; setJavaObject also keeps the object.
 */
#include "gamelog.h"

#define TAG "MySDKPlatform"
#define FN(name) Java_com_zennobex_android_IG2Platform_JSMainPlatform_##name

static jobject platform = NULL;

JNIEXPORT void JNICALL FN(setJavaObject)(JNIEnv *env, jobject thiz) {
	game_keep(env, TAG, &platform, thiz);
}

JNIEXPORT void JNICALL FN(nativeOnGameExit)(JNIEnv *env, jobject thiz, jint code) {
	game_log(env, TAG, "nativeOnGameExit %d", (int) code);
}

JNIEXPORT void JNICALL FN(nativeOnPayFinish)(JNIEnv *env, jobject thiz, jint status) {
	game_log(env, TAG, "nativeOnPayFinish %d", (int) status);
}

JNIEXPORT void JNICALL FN(nativeOnLoginFinish)(JNIEnv *env, jobject thiz, jint status) {
	game_log(env, TAG, "nativeOnLoginFinish %d", (int) status);
}

JNIEXPORT void JNICALL FN(nativeOnPurchaseDone)(JNIEnv *env, jobject thiz, jint status,
		jstring orderid, jstring payid, jstring userdata) {
	game_log_purchase(env, TAG, "nativeOnPurchaseDone", status, orderid, payid, userdata);
}
