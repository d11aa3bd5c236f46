/*
 * Shared by the native stand-ins for the game's libraries (MySDKPlatform.c, jgxappflyer.c): each
 * call that reaches the game is logged through android.util.Log, under the library's tag.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void game_log(JNIEnv *env, const char *tag, const char *format, ...) {
	char msg[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(msg, sizeof msg, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring jtag = (*env)->NewStringUTF(env, tag);
	jstring jmsg = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, d, jtag, jmsg);
	(*env)->DeleteLocalRef(env, jmsg);
	(*env)->DeleteLocalRef(env, jtag);
	(*env)->DeleteLocalRef(env, log);
}

/* Keeps a global reference to the Java object, as the game does, and logs the call. */
static void game_keep(JNIEnv *env, const char *tag, jobject *kept, jobject obj) {
	if (*kept != NULL) {
		(*env)->DeleteGlobalRef(env, *kept);
	}
	*kept = (*env)->NewGlobalRef(env, obj);
	game_log(env, tag, "setJavaObject");
}

/* Logs name, status and three strings (null shows as "null"). */
static void game_log_purchase(JNIEnv *env, const char *tag, const char *name, jint status,
		jstring a, jstring b, jstring c) {
	jstring strings[3] = {a, b, c};
	const char *chars[3];
	for (int i = 0; i < 3; i++) {
		chars[i] = strings[i] == NULL ? "null" : (*env)->GetStringUTFChars(env, strings[i], NULL);
	}
	game_log(env, tag, "%s %d %s %s %s", name, (int) status, chars[0], chars[1], chars[2]);
	for (int i = 0; i < 3; i++) {
		if (strings[i] != NULL) {
			(*env)->ReleaseStringUTFChars(env, strings[i], chars[i]);
		}
	}
}
