/* Stand-in for the app's native library gplx-lib: the data key and the video server base URL, read from the environment. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/* The key of the database's encrypted columns: GPLX_DATA_KEY, empty when unset. */
JNIEXPORT jstring JNICALL
Java_com_solrivo_onthigplx_mophong120tinhhuonggiaothong_main_JNIUtil_apiKey(JNIEnv *env, jclass cls, jobject context) {
    const char *key = getenv("GPLX_DATA_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}

/* Every server index (0..5) is the one server GPLX_SERVER (default this machine) with "DoneVideo/". */
JNIEXPORT jstring JNICALL
Java_com_solrivo_onthigplx_mophong120tinhhuonggiaothong_main_JNIUtil_getServer(JNIEnv *env, jclass cls, jobject context, jint serverId) {
    const char *base = getenv("GPLX_SERVER");
    char url[2048];
    snprintf(url, sizeof url, "%sDoneVideo/", base && *base ? base : "http://127.0.0.1:8089/");
    return (*env)->NewStringUTF(env, url);
}
