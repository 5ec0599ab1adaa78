/*
 * Stand-in for the native library libbitanswer-jni.so: the licence service behind the plate
 * recognition engine (com.ice.iceplate.ReconService's licence check and its licence-bound data
 * items). The licence check ALWAYS refuses with LICENCE_NOT_AUTHORISED (0x7549, which
 * ActivateService shows as "software not licensed"); the data items need a licensed session, so
 * they fail with the same code and give back no data.
 */
#include <jni.h>

#define LICENCE_OK 0
#define LICENCE_NOT_AUTHORISED 0x7549

static void set_length(JNIEnv *env, jintArray len, jint value) {
    if (len != NULL && (*env)->GetArrayLength(env, len) > 0) {
        (*env)->SetIntArrayRegion(env, len, 0, 1, &value);
    }
}

/* Checks the licence in path (mode id); refused whatever the path and mode. */
JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_IceVlprAuth(JNIEnv *env, jclass cls, jstring path,
                                                                    jint id, jobject context) {
    return LICENCE_NOT_AUTHORISED;
}

/* Ends the licence session; with no licence granted there is nothing to give back. */
JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_IceAutoRelease(JNIEnv *env, jclass cls) {
    return LICENCE_OK;
}

JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_setDataItem(JNIEnv *env, jclass cls, jstring path,
                                                                    jbyteArray userData, jint len) {
    return LICENCE_NOT_AUTHORISED;
}

JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_getDataItem(JNIEnv *env, jclass cls, jstring path,
                                                                    jbyteArray userData, jintArray len) {
    set_length(env, len, 0);
    return LICENCE_NOT_AUTHORISED;
}
