// Stand-in for OpenCV for Android's org.opencv.android.Utils (Bitmap to Mat), whose native library
// does not run on this host. Its natives are in stubs/native/opencv_java4.c.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {
    /** Copies the bitmap's pixels into the Mat as RGBA bytes, row by row. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        nBitmapToMat(pixels, width, height, mat.getNativeObjAddr());
    }

    private static native void nBitmapToMat(int[] argb, int width, int height, long nativeObj);
}
