/*
 * Stand-in for the native library libhardware-psam.so: the PSAM card reader of the handheld,
 * reached through hardware.rfid.sam. No real reader: it can be opened and closed, but there is
 * never a card in either slot, so powering a card on and sending it a command fail with
 * SAM_NO_CARD and a response length of 0.
 *
 * Return codes: SAM_OK (0), SAM_NOT_OPEN (-1) when the reader is not open, SAM_NO_CARD (-2)
 * when the slot holds no card.
 */
#include <jni.h>

#define SAM_OK 0
#define SAM_NOT_OPEN (-1)
#define SAM_NO_CARD (-2)

#define SAM_VERSION "psam stand-in 1.0"

static int reader_open = 0;
static int iap_open = 0;

/* Tells the caller that no response bytes came back. */
static void set_no_response(JNIEnv *env, jintArray responseLength) {
    if (responseLength != NULL && (*env)->GetArrayLength(env, responseLength) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, responseLength, 0, 1, &zero);
    }
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_Open(JNIEnv *env, jclass cls) {
    reader_open = 1;
    return SAM_OK;
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_Close(JNIEnv *env, jclass cls) {
    reader_open = 0;
    iap_open = 0;
    return SAM_OK;
}

JNIEXPORT jstring JNICALL Java_hardware_rfid_sam_GetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, SAM_VERSION);
}

/* Opens the reader's firmware update (IAP) channel. */
JNIEXPORT jint JNICALL Java_hardware_rfid_sam_OpenIap(JNIEnv *env, jclass cls) {
    if (!reader_open) {
        return SAM_NOT_OPEN;
    }
    iap_open = 1;
    return SAM_OK;
}

/* Firmware update data waiting on the IAP channel: there is none. */
JNIEXPORT jbyteArray JNICALL Java_hardware_rfid_sam_getIapData(JNIEnv *env, jclass cls) {
    return (*env)->NewByteArray(env, 0);
}

static jint power_off(void) {
    return reader_open ? SAM_OK : SAM_NOT_OPEN;
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_PowerOff1(JNIEnv *env, jclass cls) {
    return power_off();
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_PowerOff2(JNIEnv *env, jclass cls) {
    return power_off();
}

/* Powering a card on answers with its ATR; with no card there is none. */
static jint power_on(JNIEnv *env, jintArray responseLength) {
    set_no_response(env, responseLength);
    return reader_open ? SAM_NO_CARD : SAM_NOT_OPEN;
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_PowerOn1(JNIEnv *env, jclass cls, jint mode,
                                                       jbyteArray response, jintArray responseLength) {
    return power_on(env, responseLength);
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_PowerOn2(JNIEnv *env, jclass cls, jint mode,
                                                       jbyteArray response, jintArray responseLength) {
    return power_on(env, responseLength);
}

/* An APDU needs a card to answer it. */
static jint send_command(JNIEnv *env, jintArray responseLength) {
    set_no_response(env, responseLength);
    return reader_open ? SAM_NO_CARD : SAM_NOT_OPEN;
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_SendCommand1(JNIEnv *env, jclass cls, jbyteArray command,
                                                           jint commandLength, jbyteArray response,
                                                           jintArray responseLength) {
    return send_command(env, responseLength);
}

JNIEXPORT jint JNICALL Java_hardware_rfid_sam_SendCommand2(JNIEnv *env, jclass cls, jbyteArray command,
                                                           jint commandLength, jbyteArray response,
                                                           jintArray responseLength) {
    return send_command(env, responseLength);
}

/* Scans the slots for cards and lists what it found: nothing. */
JNIEXPORT jstring JNICALL Java_hardware_rfid_sam_Testscan(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
