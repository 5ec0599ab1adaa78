// Stand-in for the push SDK class com.mixpush.core.MixPushClient (the app's side of the push
// service). No push service: register makes this install's registration and answers it at once,
// and the push service's two ways of reaching the app are the deliver* methods, which a test (or
// any code playing the service) calls with a message.
package com.mixpush.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

/**
 * Entry point of the push client: holds the app's receivers, registers the install and hands
 * messages from the push service to the receivers.
 */
public class MixPushClient {
    private static final String TAG = "MixPush";
    private static final String PREFS = "mixpush_client";
    private static final String KEY_REG_ID = "reg_id";

    private static final MixPushClient sInstance = new MixPushClient();

    private MixPushReceiver mReceiver;
    private MixPushPassThroughReceiver mPassThroughReceiver;
    private MixPushPlatform mPlatform;

    private MixPushClient() {
    }

    public static MixPushClient getInstance() {
        return sInstance;
    }

    public synchronized void setPushReceiver(MixPushReceiver receiver) {
        mReceiver = receiver;
    }

    public synchronized void setPassThroughReceiver(MixPushPassThroughReceiver receiver) {
        mPassThroughReceiver = receiver;
    }

    /**
     * Registers this install with the push platform of the device's maker. The registration id is
     * made on the first registration and kept for the install. Both receivers are told through
     * onRegisterSucceed.
     */
    public void register(Context context) {
        MixPushPlatform platform;
        MixPushReceiver receiver;
        MixPushPassThroughReceiver passThroughReceiver;
        synchronized (this) {
            mPlatform = new MixPushPlatform(platformName(), registrationId(context));
            platform = mPlatform;
            receiver = mReceiver;
            passThroughReceiver = mPassThroughReceiver;
        }
        Log.i(TAG, "registered " + platform);
        if (receiver != null) {
            receiver.onRegisterSucceed(context, platform);
        }
        if (passThroughReceiver != null) {
            passThroughReceiver.onRegisterSucceed(context, platform);
        }
    }

    /** The push service delivers a notification message: the push receiver is told it arrived. */
    public void deliverNotification(Context context, MixPushMessage message) {
        MixPushReceiver receiver;
        synchronized (this) {
            receiver = mReceiver;
            stampPlatform(message);
        }
        if (receiver == null) {
            Log.w(TAG, "no push receiver, notification dropped: " + message);
            return;
        }
        receiver.onNotificationMessageArrived(context, message);
    }

    /** The push service delivers a pass-through message: the pass-through receiver gets it. */
    public void deliverPassThrough(Context context, MixPushMessage message) {
        MixPushPassThroughReceiver receiver;
        synchronized (this) {
            receiver = mPassThroughReceiver;
            stampPlatform(message);
        }
        if (receiver == null) {
            Log.w(TAG, "no pass-through receiver, message dropped: " + message);
            return;
        }
        receiver.onReceiveMessage(context, message);
    }

    private void stampPlatform(MixPushMessage message) {
        if (message != null && message.getPlatform() == null && mPlatform != null) {
            message.setPlatform(mPlatform.getPlatformName());
        }
    }

    /** Platform named after the device's maker. */
    private static String platformName() {
        String maker = Build.MANUFACTURER;
        if (TextUtils.isEmpty(maker)) {
            return "unknown";
        }
        return maker.trim().toLowerCase(Locale.ROOT);
    }

    private static String registrationId(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        return regId;
    }
}
