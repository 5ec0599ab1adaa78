package com.kingja.mylibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. Permissions that are already granted are answered at once with
 * onGranted; otherwise AcpActivity (a transparent activity declared in the manifest) asks the
 * system and the listener gets onGranted or onDenied with the refused permissions.
 */
public class Acp {
    private static Acp sInstance;

    private final Context mAppContext;
    private WeakReference<Context> mCallerContext = new WeakReference<>(null);
    private final SparseArray<AcpListener> mPending = new SparseArray<>();
    private int mNextRequestId = 1;

    private Acp(Context context) {
        Context app = context.getApplicationContext();
        mAppContext = app != null ? app : context;
    }

    /**
     * Returns the shared instance; the context (normally the calling activity) is used to start
     * the permission screen of the next request.
     */
    public static synchronized Acp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Acp(context);
        }
        sInstance.mCallerContext = new WeakReference<>(context);
        return sInstance;
    }

    /**
     * Asks for the options' permissions and answers the listener on the main thread.
     */
    public void request(AcpOptions options, final AcpListener listener) {
        final List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mAppContext, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGranted();
                    }
                }
            });
            return;
        }
        int requestId;
        synchronized (mPending) {
            requestId = mNextRequestId++;
            mPending.put(requestId, listener);
        }
        Context caller = mCallerContext.get();
        Context starter = caller instanceof Activity && !((Activity) caller).isFinishing() ? caller : mAppContext;
        Intent intent = new Intent(starter, AcpActivity.class);
        intent.putExtra(AcpActivity.EXTRA_REQUEST_ID, requestId);
        intent.putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(intent);
    }

    /**
     * Called by AcpActivity with the system's answer. Permissions with no answer count as refused.
     */
    void onRequestPermissionsResult(int requestId, String[] permissions, int[] grantResults) {
        AcpListener listener;
        synchronized (mPending) {
            listener = mPending.get(requestId);
            mPending.remove(requestId);
        }
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }

    /**
     * Called by AcpActivity when it closes without an answer: every asked permission is refused.
     */
    void onRequestCancelled(int requestId, String[] permissions) {
        onRequestPermissionsResult(requestId, permissions, new int[0]);
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The shared instance, or null before the first getInstance.
     */
    static synchronized Acp peek() {
        return sInstance;
    }
}
