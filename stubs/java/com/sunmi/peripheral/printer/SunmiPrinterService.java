// Stand-in for the Sunmi printer SDK's service interface com.sunmi.peripheral.printer
// .SunmiPrinterService (the built-in printer of Sunmi handhelds, used by SunMiPrintTask through
// sunmi.print.SunmiPrintHelper). No real device: every text it is given is written with
// android.util.Log.i("SunmiPrinterService", text), one call per text, exactly as given (each text
// of a column row is one call); bitmaps are written as "[bitmap WxH]". Device state and commands
// (init, alignment, font size, line feeds, raw bytes) are written with Log.d under the same tag.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

/**
 * Printer service of the device. Every call answers its callback, when one is given, with
 * onRunResult(true) once it is carried out.
 */
public class SunmiPrinterService {
    private static final String TAG = SunmiPrinterService.class.getSimpleName();
    /** Alignment after printerInit: left. */
    private static final int DEFAULT_ALIGN = 0;
    /** Font size after printerInit. */
    private static final float DEFAULT_FONT_SIZE = 24f;

    private final int mPaper;
    private int mAlign = DEFAULT_ALIGN;
    private float mFontSize = DEFAULT_FONT_SIZE;

    /**
     * @param paper paper the device holds: 1 for 58 mm, 2 for 80 mm
     */
    public SunmiPrinterService(int paper) {
        mPaper = paper;
    }

    /** Paper width code: 1 for 58 mm paper, 2 for 80 mm. */
    public int getPrinterPaper() throws RemoteException {
        return mPaper;
    }

    /** Resets alignment and font size. */
    public void printerInit(InnerResultCallback callback) throws RemoteException {
        mAlign = DEFAULT_ALIGN;
        mFontSize = DEFAULT_FONT_SIZE;
        Log.d(TAG, "[init align=" + mAlign + " size=" + mFontSize + "]");
        done(callback);
    }

    /** @param alignment 0 left, 1 centre, 2 right */
    public void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException {
        mAlign = alignment;
        Log.d(TAG, "[align " + alignment + "]");
        done(callback);
    }

    public void setFontSize(float fontSize, InnerResultCallback callback) throws RemoteException {
        mFontSize = fontSize;
        Log.d(TAG, "[font size " + fontSize + "]");
        done(callback);
    }

    /** Prints a text with the current alignment and font size. */
    public void printText(String text, InnerResultCallback callback) throws RemoteException {
        Log.i(TAG, text);
        done(callback);
    }

    /** Prints a text in the given typeface and size; the current font size stays as it was. */
    public void printTextWithFont(String text, String typeface, float fontSize,
                                  InnerResultCallback callback) throws RemoteException {
        Log.d(TAG, "[text align=" + mAlign + " size=" + fontSize + (typeface == null || typeface.isEmpty() ? "" : " font=" + typeface) + "]");
        Log.i(TAG, text);
        done(callback);
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException {
        if (bitmap == null) {
            Log.w(TAG, "[no bitmap given]");
            if (callback != null) {
                callback.onRaiseException(-1, "no bitmap");
            }
            return;
        }
        Log.i(TAG, "[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        done(callback);
    }

    /**
     * Prints one row of columns.
     *
     * @param texts  the column texts
     * @param widths relative column widths
     * @param aligns column alignments: 0 left, 1 centre, 2 right
     */
    public void printColumnsString(String[] texts, int[] widths, int[] aligns,
                                   InnerResultCallback callback) throws RemoteException {
        if (texts == null || widths == null || aligns == null
                || texts.length != widths.length || texts.length != aligns.length) {
            Log.w(TAG, "[refused: columns do not match]");
            if (callback != null) {
                callback.onRaiseException(-1, "columns do not match");
            }
            return;
        }
        StringBuilder layout = new StringBuilder("[columns");
        for (int i = 0; i < texts.length; i++) {
            layout.append(' ').append(widths[i]).append('/').append(aligns[i]);
        }
        Log.d(TAG, layout.append(" align=").append(mAlign).append(" size=").append(mFontSize).append(']').toString());
        for (String text : texts) {
            Log.i(TAG, text);
        }
        done(callback);
    }

    /** Sends ESC/POS bytes straight to the print head. */
    public void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException {
        Log.d(TAG, "[raw " + (data == null ? 0 : data.length) + " bytes]");
        done(callback);
    }

    /** Feeds the given number of lines. */
    public void lineWrap(int lines, InnerResultCallback callback) throws RemoteException {
        Log.d(TAG, "[feed " + lines + "]");
        done(callback);
    }

    private static void done(InnerResultCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
