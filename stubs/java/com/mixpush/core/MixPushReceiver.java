// Stand-in for the push SDK class com.mixpush.core.MixPushReceiver (receives registration results
// and notification messages). Extended by PushReceiver.
package com.mixpush.core;

import android.content.Context;
import android.util.Log;

/**
 * Receiver of notification push messages. Registration, clicks and opening the app must be
 * handled by the app; arrival has default handling.
 */
public abstract class MixPushReceiver {
    private static final String TAG = "MixPush";

    /** Registration with a push platform succeeded. */
    public abstract void onRegisterSucceed(Context context, MixPushPlatform platform);

    /** The user tapped the notification of a message. */
    public abstract void onNotificationMessageClicked(Context context, MixPushMessage message);

    /** A notification message arrived; by default it is logged. */
    public void onNotificationMessageArrived(Context context, MixPushMessage message) {
        Log.i(TAG, "notification arrived: " + message);
    }

    /** A notification asks to open the app. */
    public abstract void openAppCallback(Context context);
}
