// Stand-in for the receipt printer SDK class com.example.lc_print_sdk.PrintUtil (the built-in
// printer of the "high voltage" handheld, used by HighVoltagePrintTask). No real device: the
// content calls of a job are queued, and start() prints the queue in order, writing each text
// with android.util.Log.i("PrintUtil", text), one call per text, exactly as given; bitmaps are
// written as "[bitmap WxH]". Device state and commands (alignment, font size, fed lines, mark
// detection, job start/end) are written with Log.d under the same tag.
package com.example.lc_print_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One printer per process. Content calls (printText, printBitmap, printLine) only queue work;
 * start() prints the queued job and then tells every registered listener the result code
 * ({@link #RESULT_OK} when the job was printed).
 */
public class PrintUtil {
    private static final String TAG = PrintUtil.class.getSimpleName();
    /** Result code given to onPrintCallback when a job was printed. */
    private static final int RESULT_OK = 0;
    /** Version this stand-in reports to a listener when it registers. */
    private static final String VERSION = "stand-in 1.0";

    /** Callbacks of the print service. */
    public interface PrinterBinderListener {
        void onVersion(String version);

        void onPrintCallback(int code);
    }

    private static PrintUtil sInstance;
    private static final List<PrinterBinderListener> sListeners = new ArrayList<>();
    private static boolean sMarkEnabled = true;

    /** Queued content of the job that start() will print. */
    private final List<Runnable> mJob = new ArrayList<>();
    private int mAlign = -1;
    private int mFontSize = -1;

    private PrintUtil() {
    }

    public static synchronized PrintUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrintUtil();
            Log.d(TAG, "[bound]");
        }
        return sInstance;
    }

    /** Registers a listener; like the service, it answers with its version at once. */
    public static void setPrintEventListener(PrinterBinderListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sListeners) {
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
        listener.onVersion(VERSION);
    }

    public static void removePrintListener(PrinterBinderListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    /** Turns black-mark paper detection on or off. */
    public static void printEnableMark(boolean enable) {
        sMarkEnabled = enable;
        Log.d(TAG, "[mark " + (enable ? "on" : "off") + "]");
    }

    /**
     * Queues a text.
     *
     * @param align     1 left, 2 centre, 3 right
     * @param fontSize  size level, larger is bigger
     * @param bold      bold text
     * @param underline underlined text
     */
    public void printText(final int align, final int fontSize, final boolean bold,
                          final boolean underline, final String text) {
        synchronized (mJob) {
            mJob.add(new Runnable() {
                @Override
                public void run() {
                    if (mAlign != align) {
                        mAlign = align;
                        Log.d(TAG, "[align " + align + "]");
                    }
                    if (mFontSize != fontSize) {
                        mFontSize = fontSize;
                        Log.d(TAG, "[font size " + fontSize + "]");
                    }
                    if (bold || underline) {
                        Log.d(TAG, "[" + (bold ? "bold" : "") + (bold && underline ? " " : "")
                                + (underline ? "underline" : "") + "]");
                    }
                    Log.i(TAG, text);
                }
            });
        }
    }

    /** Queues a picture; a missing one is left out of the job. */
    public void printBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            Log.w(TAG, "[no bitmap given]");
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        synchronized (mJob) {
            mJob.add(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "[bitmap " + width + "x" + height + "]");
                }
            });
        }
    }

    /** Queues the given number of empty lines. */
    public void printLine(final int lines) {
        synchronized (mJob) {
            mJob.add(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[feed " + lines + "]");
                }
            });
        }
    }

    /** Prints the queued job in order, empties the queue and reports the result to listeners. */
    public void start() {
        List<Runnable> job;
        synchronized (mJob) {
            job = new ArrayList<>(mJob);
            mJob.clear();
        }
        Log.d(TAG, "[job start, " + job.size() + " items, mark " + (sMarkEnabled ? "on" : "off") + "]");
        for (Runnable item : job) {
            item.run();
        }
        Log.d(TAG, "[job end]");
        List<PrinterBinderListener> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<>(sListeners);
        }
        for (PrinterBinderListener listener : listeners) {
            listener.onPrintCallback(RESULT_OK);
        }
    }
}
