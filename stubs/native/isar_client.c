/*
 * Stand-in for the native isar-client library (the app's stream decoder and renderer), which is
 * not in this repository and is not rebuilt: it only logs, through android.util.Log, that a frame
 * is available for the stream with the given handle.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_valdefen_native_1client_StreamSurfaceTextureListener__1onFrameAvailable(
        JNIEnv *env, jclass clazz, jobject surfaceTexture, jlong handle) {
    char text[96];
    snprintf(text, sizeof text, "frame available for stream with handle %lld", (long long) handle);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "isar-client"), (*env)->NewStringUTF(env, text));
}
