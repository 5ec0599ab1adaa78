package pr.platerecognization.util;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Default uncaught-exception handler: reports the crash to Bugly, then hands it on to the handler
 * that was installed before, so the usual crash handling still happens.
 */
public class BuglyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "BuglyCrashHandler";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    /**
     * @param previousHandler the handler to chain to; may be null
     */
    public BuglyCrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreviousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "Uncaught exception in " + mContext.getPackageName() + ", thread " + t.getName(), e);
        try {
            CrashReport.postCatchedException(e, t);
        } catch (Throwable reportError) {
            // Reporting must never stop the crash from reaching the previous handler.
            Log.w(TAG, "Bugly report failed", reportError);
        }
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(t, e);
        }
    }
}
