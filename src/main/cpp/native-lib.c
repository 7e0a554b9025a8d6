/* native-lib: the backend's base URL and endpoint paths for SplashActivity. The base URL comes from the
 * VIDPLAY_BASE_URL setting (environment), by default the backend on this machine. */
#include <jni.h>
#include <stdlib.h>

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_BaseUrlFromJNI(JNIEnv *env, jobject thiz) {
    const char *url = getenv("VIDPLAY_BASE_URL");
    return str(env, url && *url ? url : "http://localhost:8089/");
}
JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_LyricalCategoryAPIFromJNI(JNIEnv *env, jobject thiz) {
    return str(env, "api/lyrical_category");
}
JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_LyricalVideoAPIFromJNI(JNIEnv *env, jobject thiz) {
    return str(env, "api/lyrical_video");
}
JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_SpectrumCategoryAPIFromJNI(JNIEnv *env, jobject thiz) {
    return str(env, "api/spectrum_category");
}
JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_SpectrumVideoAPIFromJNI(JNIEnv *env, jobject thiz) {
    return str(env, "api/spectrum_video");
}
JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_AudioCategoryAPIFromJNI(JNIEnv *env, jobject thiz) {
    return str(env, "api/audio_category");
}
JNIEXPORT jstring JNICALL Java_com_pelbeno_vidplay_Activity_SplashActivity_AudioAPIFromJNI(JNIEnv *env, jobject thiz) {
    return str(env, "api/audio");
}
