package pr.platerecognization.util;

import android.content.Context;

import com.mixpush.core.MixPushClient;

import pr.platerecognization.AppPassThroughReceiver;
import pr.platerecognization.PushReceiver;

/**
 * Push set-up in two steps: preInit hands the app's receivers to the push client once the user has
 * accepted the privacy terms (nothing goes over the network), and init registers the device after
 * login.
 */
public class PushHelper {

    private static boolean sPreInited;

    /**
     * Sets the notification and pass-through receivers on the push client. Safe to call more than
     * once; later calls do nothing.
     */
    public static synchronized void preInit(Context context) {
        if (sPreInited) {
            return;
        }
        MixPushClient client = MixPushClient.getInstance();
        client.setPushReceiver(new PushReceiver());
        client.setPassThroughReceiver(new AppPassThroughReceiver());
        sPreInited = true;
    }

    /**
     * Registers this device for push. The result arrives in PushReceiver.onRegisterSucceed. The
     * receivers are set first if preInit has not run yet.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preInit(appContext);
        MixPushClient.getInstance().register(appContext);
    }
}
