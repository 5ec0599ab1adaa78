// Stand-in for OpenCV for Android's org.opencv.core.Mat, whose native library does not run on this
// host: a picture kept in native memory, which native code (the plate recognition engine) takes by
// its address. Its natives are in stubs/native/opencv_java4.c.
package org.opencv.core;

/**
 * A picture in native memory; empty until filled (org.opencv.android.Utils.bitmapToMat).
 */
public class Mat {
    static {
        System.loadLibrary("opencv_java4");
    }

    final long nativeObj;

    public Mat() {
        nativeObj = n_Mat();
    }

    /** Address of the native picture, as native code takes it. */
    public long getNativeObjAddr() {
        return nativeObj;
    }

    /** Frees the picture's pixels. */
    public void release() {
        n_release(nativeObj);
    }

    private static native long n_Mat();

    private static native void n_release(long nativeObj);
}
