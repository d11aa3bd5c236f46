/*
 * Stand-in for the game's native library jgxappflyer, which is not part of this project: the
 * native methods of com.zennobex.android.appsflyer.AFPlatform. Each logs its name and arguments
 * under the tag "jgxappflyer"; setJavaObject also keeps the object.
 */
#include "gamelog.h"

#define TAG "jgxappflyer"
#define FN(name) Java_com_zennobex_android_appsflyer_AFPlatform_##name

static jobject platform = NULL;

JNIEXPORT void JNICALL FN(setJavaObject)(JNIEnv *env, jobject thiz) {
	game_keep(env, TAG, &platform, thiz);
}

JNIEXPORT void JNICALL FN(nativeOnLoginDone)(JNIEnv *env, jobject thiz, jint status) {
	game_log(env, TAG, "nativeOnLoginDone %d", (int) status);
}

JNIEXPORT void JNICALL FN(nativeOnRegistDone)(JNIEnv *env, jobject thiz, jint status) {
	game_log(env, TAG, "nativeOnRegistDone %d", (int) status);
}

JNIEXPORT void JNICALL FN(nativeOnModfiyDone)(JNIEnv *env, jobject thiz, jint status) {
	game_log(env, TAG, "nativeOnModfiyDone %d", (int) status);
}

JNIEXPORT void JNICALL FN(nativeOnPurchaseDone)(JNIEnv *env, jobject thiz, jint status,
		jstring productid, jstring orderid, jstring userdata) {
	game_log_purchase(env, TAG, "nativeOnPurchaseDone", status, productid, orderid, userdata);
}
