// Stand-in for the receipt printer SDK class Printer.PrintHelper (the device's built-in thermal
// printer, used by DefaultPrintTask). No real device: every text it is given is written with
// android.util.Log.i("PrintHelper", text), one call per text, exactly as given; bitmaps are
// written as "[bitmap WxH]". Device state changes (open/close, line height, line end, blank
// lines) are written with Log.d under the same tag, so a test can keep to Log.INFO entries for
// the printed texts and still see the order of the whole job.
package Printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Thermal printer with a line model: PrintLineInit starts a line of a given height,
 * PrintLineString/PrintLineStringByType put texts on it, PrintLineEnd feeds it out.
 * PrintStringEx prints a text on its own. Nothing is printed while the printer is closed.
 */
public class PrintHelper {
    private static final String TAG = PrintHelper.class.getSimpleName();

    /** Horizontal placement of a text on the paper. */
    public enum PrintType {
        Left, Centering, Right
    }

    private boolean mOpen;
    private int mLineHeight;
    private boolean mLineStarted;

    /** Opens the printer. Printing calls made before this (or after Close) are refused. */
    public void Open(Context context) {
        if (mOpen) {
            return;
        }
        mOpen = true;
        mLineHeight = 0;
        mLineStarted = false;
        Log.d(TAG, "[open]");
    }

    /** Closes the printer; an unfinished line is dropped. */
    public void Close() {
        if (!mOpen) {
            return;
        }
        mOpen = false;
        mLineStarted = false;
        Log.d(TAG, "[close]");
    }

    /** Prints a text on its own with the given size, weight, underline and placement. */
    public void PrintStringEx(String text, int size, boolean bold, boolean underline, PrintType type) {
        if (!checkOpen()) {
            return;
        }
        Log.d(TAG, "[text size=" + size + (bold ? " bold" : "") + (underline ? " underline" : "")
                + " " + type + "]");
        Log.i(TAG, text);
    }

    /** Starts a line whose height is given in pixels of a single-byte character. */
    public void PrintLineInit(int height) {
        if (!checkOpen()) {
            return;
        }
        mLineHeight = height;
        mLineStarted = true;
        Log.d(TAG, "[line height=" + height + "]");
    }

    /** Puts a text on the current line at the given placement. */
    public void PrintLineStringByType(String text, int size, PrintType type, boolean bold) {
        if (!checkOpen()) {
            return;
        }
        Log.d(TAG, "[line text size=" + size + (bold ? " bold" : "") + " " + type + "]");
        Log.i(TAG, text);
    }

    /** Puts a text on the current line starting at x offset offsetX. */
    public void PrintLineString(String text, int size, int offsetX, boolean bold) {
        if (!checkOpen()) {
            return;
        }
        Log.d(TAG, "[line text size=" + size + (bold ? " bold" : "") + " x=" + offsetX + "]");
        Log.i(TAG, text);
    }

    /** Feeds out the current line. */
    public void PrintLineEnd() {
        if (!checkOpen()) {
            return;
        }
        Log.d(TAG, "[line end height=" + mLineHeight + (mLineStarted ? "" : " (no line started)") + "]");
        mLineStarted = false;
    }

    public void PrintBitmap(Bitmap bitmap) {
        if (!checkOpen()) {
            return;
        }
        if (bitmap == null) {
            Log.w(TAG, "[no bitmap given]");
            return;
        }
        Log.i(TAG, "[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    /** Feeds the given number of empty lines. */
    public void printBlankLine(int lines) {
        if (!checkOpen()) {
            return;
        }
        Log.d(TAG, "[blank lines " + lines + "]");
    }

    private boolean checkOpen() {
        if (!mOpen) {
            Log.w(TAG, "[refused: printer not open]");
        }
        return mOpen;
    }
}
