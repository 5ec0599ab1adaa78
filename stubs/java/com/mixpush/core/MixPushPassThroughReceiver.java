// Stand-in for the push SDK interface com.mixpush.core.MixPushPassThroughReceiver (receives
// pass-through messages, which show no notification). Implemented by AppPassThroughReceiver.
package com.mixpush.core;

import android.content.Context;

/**
 * Receiver of pass-through (data-only) push messages.
 */
public interface MixPushPassThroughReceiver {
    /** Registration for pass-through messages succeeded. */
    void onRegisterSucceed(Context context, MixPushPlatform platform);

    /** A pass-through message arrived. */
    void onReceiveMessage(Context context, MixPushMessage message);
}
