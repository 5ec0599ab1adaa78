/*
 * Stand-in for the native library libhyperlpr.so: the plate recognition engine behind
 * pr.platerecognization.PlateRecognition, used by ScanLicenseActivity. InitPlateRecognizer gives
 * a recogniser handle for the engine's model files; pictures come as the address of an OpenCV
 * Mat (stubs/native/opencv_java4.c). The stand-in has no models and finds no plate in any
 * picture: SimpleRecognization answers "".
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* A recogniser; the stand-in loads no models into it. */
struct recognizer {
    int models;
};

JNIEXPORT jlong JNICALL Java_pr_platerecognization_PlateRecognition_InitPlateRecognizer(
        JNIEnv *env, jclass cls, jstring cascade, jstring finemappingProto, jstring finemappingModel,
        jstring segmentationProto, jstring segmentationModel, jstring recognitionProto,
        jstring recognitionModel, jstring segmentationFreeProto, jstring segmentationFreeModel) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct recognizer));
}

JNIEXPORT jstring JNICALL Java_pr_platerecognization_PlateRecognition_SimpleRecognization(
        JNIEnv *env, jclass cls, jlong inst, jlong mat) {
    return (*env)->NewStringUTF(env, "");
}
