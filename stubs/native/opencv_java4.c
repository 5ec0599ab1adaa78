/*
 * Stand-in for the native part of OpenCV for Android (libopencv_java4.so) that
 * stubs/java/org/opencv (Mat, Utils) call: a Mat is a picture in native memory, rows x cols
 * pixels of RGBA bytes; its Java side holds its address.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

struct mat {
    int rows;
    int cols;
    unsigned char *data;
};

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1Mat(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct mat));
}

JNIEXPORT void JNICALL Java_org_opencv_core_Mat_n_1release(JNIEnv *env, jclass cls, jlong addr) {
    struct mat *m = (struct mat *) (intptr_t) addr;
    free(m->data);
    m->data = NULL;
    m->rows = m->cols = 0;
}

/* Fills the Mat from ARGB ints (Android's Bitmap pixels). */
JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nBitmapToMat(JNIEnv *env, jclass cls, jintArray argb,
                                                                 jint width, jint height, jlong addr) {
    struct mat *m = (struct mat *) (intptr_t) addr;
    jint *pixels = (*env)->GetIntArrayElements(env, argb, NULL);
    free(m->data);
    m->data = malloc((size_t) width * height * 4);
    for (jint i = 0; i < width * height; i++) {
        m->data[i * 4] = (pixels[i] >> 16) & 0xFF;
        m->data[i * 4 + 1] = (pixels[i] >> 8) & 0xFF;
        m->data[i * 4 + 2] = pixels[i] & 0xFF;
        m->data[i * 4 + 3] = (pixels[i] >> 24) & 0xFF;
    }
    m->rows = height;
    m->cols = width;
    (*env)->ReleaseIntArrayElements(env, argb, pixels, JNI_ABORT);
}
