/*
 * Shows the logged-in user's profile and counters and routes taps to other screens. Name and phone
 * come from cached login data. loadPersonInfo fetches counters and sign-in state from the server
 * and stores them in infoResponse, which the sign label, its background and the push-receiver link
 * read afterwards. On the event bus, a geofence event can trigger doSign, and a sign-in event or a
 * successful doSign reloads the info. Logout always ends on the login screen with the task
 * cleared, whatever the server answers.
 */
package pr.platerecognization;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.model.EventData;
import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.model.UserInfoResponse;
import pr.platerecognization.model.UserResponse;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.LocationManager;
import pr.platerecognization.util.PrintManager;

/**
 * 个人中心
 */
public class PersonalActivity extends BaseActivity {
    /**
     * Period codes read by PerformanceActivity. The today code "1" is never passed, since that
     * screen falls back to today when no remark arrives.
     */
    public static final String REMARK_THISMONTH = "2";
    public static final String REMARK_LASTMONTH = "3";
    private LinearLayout layoutPrintSetting, layoutPrint;
    private TextView tvUserName, tvUserPhone, tvStopCar, tvInCome, tvOutCome, tvSign;
    /**
     * Latest server info. It is null until the first load returns, or after a null response, and
     * each use checks for that.
     */
    private UserInfoResponse infoResponse;
    private LinearLayout layoutPushMessage, layoutPushContent;
    private View vSPaceView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_personal;
    }

    /**
     * Parking id from the launching intent, forwarded to the sign-in screen and sent with
     * automatic sign-in.
     */
    private String mCurrentParkingId = "";

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // A missing key gives "", which is then sent as the parking id.
        mCurrentParkingId = extras.getString("parkingId", "");
    }

    @Override
    protected void initViewAndData() {
        setTitle("个人中心");
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
        tvStopCar = (TextView) findViewById(R.id.tvStopCar);
        tvInCome = (TextView) findViewById(R.id.tvInCome);
        layoutPushContent = (LinearLayout) findViewById(R.id.layoutPushContent);
        layoutPushMessage = (LinearLayout) findViewById(R.id.layoutPushMessage);
        vSPaceView = findViewById(R.id.vSPaceView);
        tvOutCome = (TextView) findViewById(R.id.tvOutCome);
        tvSign = (TextView) findViewById(R.id.tvSign);
        layoutPrintSetting = (LinearLayout) findViewById(R.id.layoutPrintSetting);
        layoutPrint = (LinearLayout) findViewById(R.id.layoutPrint);
        // The print-setting row only shows when the print task reports the device name "SunMi".
        layoutPrintSetting.setVisibility(PrintManager.getInstance().getPrintTask().getDeviceName().equals("SunMi") ? View.VISIBLE : View.GONE);
        layoutPrintSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(PrintSettingActivity.class);
            }
        });
        layoutPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("/");
                // The explicit component targets the system Settings app's main activity, so no
                // intent resolution by action is needed. The "/" action is replaced by VIEW before
                // launch.
                ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.Settings");
                intent.setComponent(cm);
                intent.setAction("android.intent.action.VIEW");
                startActivityForResult(intent, 0);
            }
        });

        // Name and phone come from the locally cached login response, not from loadPersonInfo, and
        // keep their layout text when nothing is cached.
        UserResponse userResponse = CacheHelper.getInstance().getUserResponse();
        if (userResponse != null) {
            setText(tvUserName, userResponse.getNickName());
            setText(tvUserPhone, userResponse.getPhonenumber());
        }

        findViewById(R.id.layoutMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(MessageListActivity.class);
            }
        });
        findViewById(R.id.layoutPerformance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No remark is passed here, so the performance screen shows today.
                jumpTo(PerformanceActivity.class);
            }
        });

        findViewById(R.id.layoutPerformanceThisMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("remark", REMARK_THISMONTH);
                jumpTo(PerformanceActivity.class, bundle);
            }
        });
        findViewById(R.id.layoutPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(PaymentActivity.class);
            }
        });
        findViewById(R.id.layoutPerformanceLastMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("remark", PersonalActivity.REMARK_LASTMONTH);
                jumpTo(PerformanceActivity.class, bundle);
            }
        });
        findViewById(R.id.tvLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        findViewById(R.id.layoutAgreet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(WebActivity.class);
            }
        });

        findViewById(R.id.layoutUpdatePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(UpdatePasswordActivity.class);
            }
        });


        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "签到" label (not yet signed) opens the sign-in screen; once it reads
                // "已签到", taps do nothing.
                if (tvSign.getText().equals("签到")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parkingId", mCurrentParkingId);
                    jumpTo(SigninActivity.class, bundle);
                }
            }
        });
        layoutPushMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Seal ids are forwarded only when the list is non-empty; otherwise the receiver
                // screen gets an empty bundle.
                if (infoResponse != null && AdapterUtil.isListNotEmpty(infoResponse.getSealIds())) {
                    bundle.putStringArrayList("data", infoResponse.getSealIds());
                }
                jumpTo(SelectParkingReceiverActivity.class, bundle);
            }
        });

        // Runs after every view is bound because the callback writes into them.
        loadPersonInfo();
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Returning true subscribes this screen, so onEventComming receives fence and sign-in
        // events.
        return true;
    }

    @Override
    protected void onEventComming(EventData eventData) {
        super.onEventComming(eventData);
        // A fence event signs in a user who is not yet signed once the device is in the lot. The
        // sign-in event reloads counters and sign state.
        if (eventData != null && eventData.CODE == LocationManager.EVENT_FENCE_STATUS) {
            Bundle data = (Bundle) eventData.data;
            if (data == null)
                return;
            // An already-signed state ("1") stops any further automatic sign-in, while a null
            // infoResponse does not block it.
            if (infoResponse != null && "1".equals(infoResponse.getIsNot()))
                return;
            LocationManager locationManager = LocationManager.getInstance(getApplication());
            // The event's geo data is stored first so the fence check below uses the newest
            // position.
            locationManager.setCurrentGeoInfo(data);
            if (locationManager.isInGeoFencen())
                doSign();
        } else if (eventData != null && eventData.CODE == Constant.EVENTCODE_SIGNIN){
            loadPersonInfo();
        }
    }

    private void doSign() {
        // Location is sent as "longitude,latitude", e.g. 120.15 and 30.28 give "120.15,30.28".
        // Success reloads the info so the label switches to signed; failures only show a toast.
        AppProvider.doSign(this, mCurrentParkingId, LocationManager.getInstance(getApplication()).getLongitude() + "," + LocationManager.getInstance(getApplication()).getLatitude(), new OnJsonCallBack() {
            @Override
            public void onResult(Object o) {
                loadPersonInfo();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                showToast(message);
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                showToast(message);
            }
        });
    }

    private void loadPersonInfo() {
        // Each of the three callbacks dismisses this loading dialog, so it does not stay open
        // after any reply.
        showLoadingDialog();
        AppProvider.loadPersonInfo(this, new OnJsonCallBack<UserInfoResponse>() {


            @Override
            public void onResult(UserInfoResponse response) {
                onDismissLoading();
                // Stored before the label and background are computed, since getSignText and
                // getSignBackground read it. A null response leaves every view unchanged.
                infoResponse = response;
                if (response != null) {
                    setText(tvStopCar, response.getTotal());
                    setText(tvInCome, response.getInSums());
                    setText(tvOutCome, response.getNotSums());
                    setText(tvSign, getSignText());
                    tvSign.setBackgroundResource(getSignBackground());
                    // The push content is shown and the spacer hidden only when seal ids exist.
                    // With none, both keep their current visibility.
                    if (AdapterUtil.isListNotEmpty(response.getSealIds())) {
                        layoutPushContent.setVisibility(AdapterUtil.isListNotEmpty(response.getSealIds()) ? View.VISIBLE : View.GONE);
                        vSPaceView.setVisibility(AdapterUtil.isListNotEmpty(response.getSealIds()) ? View.GONE : View.VISIBLE);
                    }

                }
            }

            @Override
            public void onFailed(String message) {
                onDismissLoading();
                super.onFailed(message);

            }


            @Override
            public void onError(String message) {
                onDismissLoading();
                super.onError(message);
            }
        });
    }

    private String getSignText() {
        if (infoResponse == null)
            return "error";
        LocationManager locationManager = LocationManager.getInstance(getApplication());
        locationManager.isInGeoFencen();
        // An empty value or anything other than "1" (e.g. "0") yields "签到"; only "1" yields "已签到".
        return StringUtil.isEmpty(infoResponse.getIsNot()) ? "签到" : (infoResponse.getIsNot().equals("1") ? "已签到" : "签到");
    }

    private int getSignBackground() {
        if (infoResponse == null)
            return R.drawable.bg_singn_nor;
        LocationManager locationManager = LocationManager.getInstance(getApplication());
        locationManager.isInGeoFencen();
        // Mirrors getSignText: the signed state uses bg_singn_nor, every other state bg_singn.
        return StringUtil.isEmpty(infoResponse.getIsNot()) ? R.drawable.bg_singn : (infoResponse.getIsNot().equals("1") ? R.drawable.bg_singn_nor : R.drawable.bg_singn);
    }

    private void showLogoutDialog() {


        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("确定退出？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog closes before the request, so only the loading dialog remains
                        // visible.
                        doLogout(dialog);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void doLogout(DialogInterface dialog) {
        showLoadingDialog();
        // Success, failure and error all call logOut, so the local session ends even when the
        // server call fails.
        AppProvider.logout(this, new OnJsonCallBack() {
            @Override
            public void onResult(Object o) {
                onDismissLoading();
                logOut(dialog);
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                onDismissLoading();
                logOut(dialog);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                onDismissLoading();
                logOut(dialog);
            }
        });


    }

    private void logOut(DialogInterface dialog) {
        // The stored token is cleared first. NEW_TASK together with CLEAR_TASK then drops every
        // activity in the task, so Back from login cannot return here.
        ParkingApplication.putToken("");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
