package pr.platerecognization.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns the Base64 receipt header image from the system config into a Bitmap sized for the
 * printers.
 */
public class BmBase64Util {

    /**
     * Widest header the receipts take: the 384 px paper minus a 60 px margin on each side, as
     * UrovoPrintTask draws the header at x = 60.
     */
    private static final int HEADER_MAX_WIDTH = 264;

    /**
     * Decodes a Base64 image. A data URL prefix such as "data:image/png;base64," is skipped.
     * Returns null for empty input or data that is not a picture.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (base64Data == null) {
            return null;
        }
        String data = base64Data.trim();
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma >= 0) {
            data = data.substring(comma + 1);
        }
        if (data.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Scales the header image to HEADER_MAX_WIDTH, keeping its aspect ratio. Returns null for a
     * null bitmap, and the bitmap itself when it already has that width.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap) {
        return com.kingja.mylibrary.util.BitmapUtil.compressBitmap(bitmap, HEADER_MAX_WIDTH);
    }
}
