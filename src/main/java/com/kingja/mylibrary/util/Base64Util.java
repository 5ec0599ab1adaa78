package com.kingja.mylibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Util {
    private static final String JPEG_HEADER = "data:image/jpeg;base64,";

    private Base64Util() {
    }

    /**
     * Encodes the image file at path as a data URI, "data:image/jpeg;base64,..." without line
     * breaks. A JPEG file is encoded as it is; any other image is decoded and re-encoded as JPEG so
     * the content matches the header. Returns "" when the file is missing or not an image.
     */
    public static String bitmapToBase64WithHeader(String path) {
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        byte[] bytes = readFile(file);
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        if (!isJpeg(bytes)) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bytes = out.toByteArray();
        }
        return JPEG_HEADER + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static boolean isJpeg(byte[] bytes) {
        return bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8;
    }

    /**
     * The file's bytes, or null when it cannot be read (ACache reads its entries with it too).
     */
    static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Trace.e("Base64Util", "cannot read " + file, e);
            return null;
        }
    }
}
