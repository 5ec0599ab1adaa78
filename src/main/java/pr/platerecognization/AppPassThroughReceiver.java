/*
 * MixPush pass-through receiver that only logs each arriving message under the tag "PushReceiver".
 * Registration success is accepted and ignored.
 */
package pr.platerecognization;

import android.content.Context;

import com.kingja.mylibrary.util.Trace;
import com.mixpush.core.MixPushMessage;
import com.mixpush.core.MixPushPassThroughReceiver;
import com.mixpush.core.MixPushPlatform;

public class AppPassThroughReceiver implements MixPushPassThroughReceiver {
    public void onReceiveMessage(Context context, MixPushMessage msg) {
        Trace.d("PushReceiver", " Pass  msgArrived = " + msg.toString());
    }

    public void onRegisterSucceed(Context context, MixPushPlatform platform) {
    }
}
