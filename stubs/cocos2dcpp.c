/* Stand-in for the game's native (C++) side: each callback from Java writes its own name to the
   Android log (tag "native"). See README.md. */
#include <jni.h>

static void say(JNIEnv *env, const char *name) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_ADInterstialManager_onInterstitialSuccess(JNIEnv *env, jclass c) {
    say(env, "onInterstitialSuccess");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_ADInterstialManager_onInterstitialCloseComplete(JNIEnv *env, jclass c) {
    say(env, "onInterstitialCloseComplete");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_ViVoLoginManager_onVivoLoginEnd(JNIEnv *env, jclass c) {
    say(env, "onVivoLoginEnd");
}
