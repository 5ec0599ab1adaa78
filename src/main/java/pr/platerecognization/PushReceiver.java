/*
 * Handles push-service callbacks by logging them. When a notification arrives, it also posts an
 * EventData with Constant.EVENTCODE_REFESH_LIST on the default EventBus, so subscribed screens can
 * reload.
 */
package pr.platerecognization;

import android.content.Context;

import com.kingja.mylibrary.model.EventData;
import com.kingja.mylibrary.util.Trace;
import com.mixpush.core.MixPushMessage;
import com.mixpush.core.MixPushPlatform;
import com.mixpush.core.MixPushReceiver;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends MixPushReceiver {

    @Override
    public void onRegisterSucceed(Context context, MixPushPlatform cloudPushInfo) {
        // A null platform info or a failing toString is caught and ignored, so this callback never
        // throws.
        try {
            Trace.d("PushReceiver","onRegisterSucceed = "+cloudPushInfo.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MixPushMessage message) {
        Trace.d("PushReceiver","msgClicked = "+message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MixPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        Trace.d("PushReceiver","msgArrived = "+message.toString());
        // 通知页面收到了新的推送消息
        EventData eventData=new EventData<>(Constant.EVENTCODE_REFESH_LIST,"");
        // The event carries an empty string; subscribers react to the code alone.
        EventBus.getDefault().post(eventData);
    }

    @Override
    public void openAppCallback(Context context) {
    }
}
