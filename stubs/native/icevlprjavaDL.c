/*
 * Stand-in for the native library libicevlprjavaDL.so: the plate recognition engine behind
 * com.ice.iceplate.ReconService. The engine only runs under a granted licence, and the licence
 * service (bitanswer-jni stand-in) always refuses, so it behaves as a refused engine: creating it
 * gives no handle (0), initialising and processing fail (0, which RecogService reads as failure
 * and as "no result"), releasing a missing handle fails, and there is never a result to read.
 * Its version is still reported, since RecogService logs it right after init.
 */
#include <jni.h>
#include <string.h>

#define VLPR_FAIL 0
#define VLPR_NO_HANDLE (-1)

#define VLPR_VERSION "IceVlpr stand-in 1.0 (unlicensed)"

JNIEXPORT jlong JNICALL Java_com_ice_iceplate_ReconService_IceVlprCreat(JNIEnv *env, jclass cls) {
    /* no licence, no engine */
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_IceVlprInit(JNIEnv *env, jclass cls, jlong handle,
                                                                    jobject initParas) {
    return VLPR_FAIL;
}

JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_IceVlprProcess(JNIEnv *env, jclass cls, jlong handle,
                                                                       jobject images, jobject procParas) {
    return VLPR_FAIL;
}

/*
 * Results of the last processed frame. RecogService only asks after IceVlprProcess returned 1,
 * which a refused engine never does, so there is no IceVlprRults to build: NULL.
 */
JNIEXPORT jobject JNICALL Java_com_ice_iceplate_ReconService_IceVlprGetResult(JNIEnv *env, jclass cls,
                                                                            jlong handle) {
    return NULL;
}

/* No handle was ever given out, so there is none to release. */
JNIEXPORT jint JNICALL Java_com_ice_iceplate_ReconService_IceVlprRelease(JNIEnv *env, jclass cls, jlong handle) {
    return VLPR_NO_HANDLE;
}

JNIEXPORT jbyteArray JNICALL Java_com_ice_iceplate_ReconService_IceVlprGetVersion(JNIEnv *env, jclass cls,
                                                                                jlong handle) {
    jsize len = (jsize) strlen(VLPR_VERSION);
    jbyteArray result = (*env)->NewByteArray(env, len);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) VLPR_VERSION);
    }
    return result;
}
