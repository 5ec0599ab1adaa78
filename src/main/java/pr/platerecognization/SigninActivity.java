/*
 * Drives a geofence-based sign-in for one parking lot. On setup it registers a broadcast receiver,
 * asks for location permissions before starting location, and asks LocationManager to create a
 * fence from the current parking response. Fence broadcasts and EventBus fence events both copy
 * the fence bundle and current coordinates into LocationManager, then redraw the sign button from
 * its in-fence flag. A tap signs in only while that button shows the in-range text. On success the
 * screen posts a sign-in event and closes when the confirmation dialog is dismissed.
 */
package pr.platerecognization;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.amap.api.fence.GeoFence;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.model.EventData;
import com.kingja.mylibrary.permission.Acp;
import com.kingja.mylibrary.permission.AcpListener;
import com.kingja.mylibrary.permission.AcpOptions;
import com.kingja.mylibrary.util.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pr.platerecognization.util.LocationManager;
import pr.platerecognization.widget.PromptDialog;

public class SigninActivity extends BaseActivity {
    private TextView tvSign;
    /**
     * Parking id sent with the sign request; stays empty when the launching intent has no
     * parkingId extra.
     */
    private String mCurrentParkingId = "";
    /**
     * Registered in initViewAndData and unregistered in onDestroy; the filter also delivers
     * connectivity changes, which the action check below drops.
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(LocationManager.GEOFENCE_BROADCAST_ACTION)) {
                return;
            }

            Bundle bundle = intent.getExtras();
            // The bundle is handed to LocationManager before the button is redrawn from
            // isInGeoFencen below.
            LocationManager.getInstance(getApplication()).setCurrentGeoInfo(bundle);
            int status = bundle.getInt("event");
            String customId = bundle.getString("customId");
            String fenceId = bundle.getString("fenceid");
            GeoFence fence = bundle.getParcelable(GeoFence.BUNDLE_KEY_FENCE);
            if (fence != null) {
                // The fence's current coordinates are kept so doSign can send them as
                // longitude,latitude.
                LocationManager.getInstance(getApplication()).setLatitude(fence.getCurrentLocation().getLatitude());
                LocationManager.getInstance(getApplication()).setLongitude(fence.getCurrentLocation().getLongitude());
            }
            setText(tvSign, getSignText());
            tvSign.setBackgroundResource(getSignBackground());

        }
    };


    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        mCurrentParkingId = extras.getString("parkingId", "");
    }

    @Override
    protected void onEventComming(EventData event) {
        super.onEventComming(event);
        // A fence status event carries the same geofence bundle as the broadcast and is handled
        // identically. After a failed fence the screen closes, because the sign state cannot be
        // tracked without a fence.
        if (event.CODE == LocationManager.EVENT_FENCE_STATUS) {
            Bundle bundle = (Bundle) event.data;
            if (bundle != null) {
                LocationManager.getInstance(getApplication()).setCurrentGeoInfo(bundle);
                int status = bundle.getInt("event");
                String customId = bundle.getString("customId");
                String fenceId = bundle.getString("fenceid");
                GeoFence fence = bundle.getParcelable(GeoFence.BUNDLE_KEY_FENCE);
                if (fence != null) {
                    LocationManager.getInstance(getApplication()).setLatitude(fence.getCurrentLocation().getLatitude());
                    LocationManager.getInstance(getApplication()).setLongitude(fence.getCurrentLocation().getLongitude());
                }
                setText(tvSign, getSignText());
                tvSign.setBackgroundResource(getSignBackground());
            }
        } else if (event.CODE == LocationManager.EVENT_FENCE_FAILED) {
            showToast("创建围栏失败");
            finish();
        } else if (event.CODE == LocationManager.EVENT_FENCE_CREATED) {
            showToast("创建围栏成功");
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initViewAndData() {
        // Registration comes before createGeoFence below, so broadcasts sent once the fence exists
        // can reach the receiver.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.GEOFENCE_BROADCAST_ACTION);
        registerReceiver(mGeoFenceReceiver, filter);
        setTitle("签到");
        // Runs the permission request; location starts only once permissions are granted.
        startlocation();
        tvSign = (TextView) findViewById(R.id.tvSign);
        // Transparent toolbar with a white title and a white back icon.
        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvTilte.setTextColor(getResources().getColor(android.R.color.white));
        mToolbar.setNavigationIcon(com.kingja.mylibrary.R.drawable.back_white);
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the state: only the in-range text from getSignText
                // triggers a sign, so taps while out of range do nothing.
                if (!StringUtil.isEmpty(tvSign.getText().toString()) && tvSign.getText().toString().equals("立即签到")) {
                    doSign();
                }
            }
        });
        // Draws the initial button from whatever in-fence state LocationManager already holds,
        // before any fence event arrives.
        tvSign.setBackgroundResource(getSignBackground());
        setText(tvSign, getSignText());
        showToast("开启地理围栏");
        // If the first createGeoFence call throws, it is called once more; an exception from that
        // second call is not caught.
        try {
            LocationManager.getInstance(getApplication()).createGeoFence(ParkingApplication.currentParkingResponse);
        } catch (Exception e) {
            LocationManager.getInstance(getApplication()).createGeoFence(ParkingApplication.currentParkingResponse);
        }

    }

    /**
     * Requests coarse and fine location plus phone state. A denial shows a dialog whose button
     * calls this method again, so the request repeats until it is granted or the dialog is left.
     */
    private void startlocation() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                LocationManager.getInstance(getApplication()).startLocation();
            }

            @Override
            public void onDenied(List<String> permissions) {
                showPromptDialog();
            }
        });
    }


    private void showPromptDialog() {
        new PromptDialog.Builder(this)
                .setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startlocation();
                    }
                })
                .setTitle("检测到您未打开权限，为了确保正常使用，请对应用授权")
                .build().show();
    }

    private String getSignText() {
        boolean inGeoFencen = LocationManager.getInstance(getApplication()).isInGeoFencen();
        return inGeoFencen ? "立即签到" : "超出范围";
    }

    private int getSignBackground() {
        boolean inGeoFencen = LocationManager.getInstance(getApplication()).isInGeoFencen();
        return inGeoFencen ? R.drawable.bg_singn_btn : R.drawable.bg_singn_nor_btn;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_signin;
    }


    /**
     * Sends the parking id and the position as "longitude,latitude"; for example, longitude 120.1
     * and latitude 30.2 give "120.1,30.2". On success other EventBus subscribers get
     * EVENTCODE_SIGNIN before the dialog opens. Errors and failures only show a toast and leave
     * the screen open.
     */
    private void doSign() {
        AppProvider.doSign(this, mCurrentParkingId, LocationManager.getInstance(getApplication())
                .getLongitude() + "," + LocationManager.getInstance(getApplication()).getLatitude(), new OnJsonCallBack() {
            @Override
            public void onResult(Object result) {
                EventData data = new EventData(Constant.EVENTCODE_SIGNIN);
                EventBus.getDefault().post(data);
                showSigninDialog();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                showToast(error);
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                showToast(msg);
            }
        });
    }

    private void showSigninDialog() {
        SigninDialog dialog = new SigninDialog(this);
        // Dismissing the confirmation dialog closes the sign-in screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration from initViewAndData and asks LocationManager to remove
        // the fence created there.
        unregisterReceiver(mGeoFenceReceiver);
        LocationManager.getInstance(getApplication()).removeGeoFence();
        super.onDestroy();
    }

}
