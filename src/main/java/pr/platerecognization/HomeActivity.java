/*
 * Home screen that lists the parking spaces of the current parking area in a three-column grid.
 * Taps open the detail screen for an occupied space or the input screen for an empty one. On start
 * it loads the user's parking areas, makes the first one current and loads its spaces. The
 * drop-down popup, onResume and the refresh event then reload spaces for whichever area is
 * current. In parallel, when the active print task is the vendor task, it fetches an authorization
 * code for the device serial, binds ActivateService and logs in with that code. On success it
 * registers the serial with the server; on failure it shows a toast.
 */
package pr.platerecognization;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.ice.iceplate.ActivateService;
import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.adapter.listener.OnRecyclerItemClickListener;
import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.model.EventData;
import com.kingja.mylibrary.util.StringUtil;
import com.kingja.mylibrary.util.Trace;

import java.lang.reflect.Method;
import java.util.List;

import pr.platerecognization.model.DeviceAuthCodeResponse;
import pr.platerecognization.model.ParkingResponse;
import pr.platerecognization.model.ParkingSpaceResponse;
import pr.platerecognization.model.UserResponse;
import pr.platerecognization.print.SunMiPrintTask;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;
import pr.platerecognization.util.PrintManager;
import pr.platerecognization.widget.ParkingListPopupWindow;

public class HomeActivity extends BaseActivity implements ParkingListPopupWindow.OnSelectParkingListener, View.OnClickListener {
    ImageView ivDirection;
    LinearLayout layoutDirection;
    TextView tvParkingName;
    ImageView ivUser;
    ImageView ivMsg;

    private ParkingListPopupWindow mParkingListPopupWindow;

    private final int REQUEST_INPUT = 11;
    private final int REQUEST_DETAIL = 11;


    private ParkingCarListAdapter carListAdapter;
    private RecyclerView rvParking;
    private List<ParkingResponse> parkingList;
    public static final String CAR_LICENSE = "无车牌";
    /**
     * Stays empty until the first parking area loads. onResume and the refresh event check it, so
     * they never request spaces with no area selected.
     */
    private String mCurrentParkingId = "";

	/**
	 * Set when ActivateService connects; onDestroy unbinds only when it is non-null.
	 */
	public ActivateService.ActivateBinder acBinder;
	public ServiceConnection acConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            acConnection = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            acBinder = (ActivateService.ActivateBinder) service;
            // Login runs as soon as the binding is up and reads authCode from the field.
            // doLoginWithBindDevice must therefore store the code before it calls bindService.
            doLoginWithAuthCode();
        }
    };

	/**
	 * Filled from the server's device field just before binding.
	 */
	private String authCode = "";

	void doLoginWithAuthCode() {

        // Result 0 means success and leads to registering the serial. Each listed nonzero code
        // maps to its own toast (device limit reached, code expired, licence data file missing,
        // code mistyped), and any other code gets a generic failure toast.
        int resultCode = acBinder.login(authCode);
        Trace.d("doLoginWithAuthCode","resultCode = "+resultCode);
		
		if (resultCode == 0) {
            updateSnByStatus();
		} else if (resultCode == 0x0703) {
			showToast("程序激活失败,激活的机器数量已达上限，授权码不能在更多的机器上使用");
		}

		else if (resultCode == 0x0701) {
			showToast("程序激活失败,授权码已过期");
		} else if (resultCode == 0x0114) {
            showToast("程序激活失败,没有找到相应的本地授权许可数据文件");
        } else if (resultCode == 0x011C) {
            showToast("程序激活失败,授权码输入错误，请检查授权码拼写是否正确");
        } else {
			showToast("程序激活失败");
		}
	}

    private void updateSnByStatus() {
        // initViewAndData resets this flag to false, so it is true only after a login in the
        // current launch has succeeded.
        ParkingApplication.isSunMi = true;
        // The server reply is ignored; only the request matters.
        AppProvider.updateSnByStatus(this, getSN(), new OnJsonCallBack() {
            @Override
            public void onResult(Object object) {
            }
        });
    }

    /**
     * Reads the device serial by API level. On Android 11 and later it reads a vendor system
     * property by reflection on SystemProperties; on 8 to 10 it calls Build.getSerial; earlier
     * versions use Build.SERIAL. It returns null if the reflective lookup throws.
     */
    @SuppressLint("MissingPermission")
    public static String getSN() {
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // The Class object is passed as the receiver, and because get is static the
                // receiver is ignored.
                serial = (String) get.invoke(c, "ro.sunmi.serial");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serial = Build.getSerial();
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViewAndData() {
        ivDirection = (ImageView) findViewById(R.id.ivDirection);
        layoutDirection = (LinearLayout) findViewById(R.id.layoutDirection);
        tvParkingName = (TextView) findViewById(R.id.tvParkingName);
        ivUser = (ImageView) findViewById(R.id.ivUser);
        ivMsg = (ImageView) findViewById(R.id.ivMsg);
        ivUser.setOnClickListener(this);
        ivMsg.setOnClickListener(this);
        rvParking = (RecyclerView) findViewById(R.id.rvParking);
        carListAdapter = new ParkingCarListAdapter(rvParking);
        rvParking.setLayoutManager(new GridLayoutManager(this, 3));
        rvParking.setAdapter(carListAdapter);
        findViewById(R.id.layoutDirection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the area list has loaded with at least one entry, the toggle does nothing.
                if (!AdapterUtil.isListNotEmpty(parkingList)) return;
                // The arrow's selected state doubles as the open/closed flag: one tap selects it
                // and shows the popup, the next deselects it and dismisses. The popup's dismiss
                // listener also deselects it, so any other dismissal keeps the two in step.
                ivDirection.setSelected(!ivDirection.isSelected());
                if (ivDirection.isSelected()) {
                    showParkingListWindow();
                } else {
                    dismissParkingListWindow();
                }
            }
        });

        carListAdapter.setOnRVItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                try {
                    // A space with a plate number opens the detail screen by its id. An empty
                    // space opens the input screen with the space id, its side number and the
                    // current area name. Any exception while reading the item is caught and
                    // dropped.
                    ParkingSpaceResponse itemData = carListAdapter.getItem(position);
                    if (itemData != null){

                            if (!StringUtil.isEmpty(itemData.getCarNum())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", itemData.getId());
                                jumpToForResult(ParkingDetailActivity.class, REQUEST_DETAIL, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("parkingId", itemData.getId());
                                bundle.putString("parkingLocation", itemData.getSideNumber());
                                bundle.putString("parkingName", tvParkingName.getText().toString());
                                jumpToForResult(InputCarInfoActivity.class, REQUEST_INPUT, bundle);
                            }


                    }

                } catch (Exception e) {

                }
            }

        });
        // Loading areas and device authorization start independently. isSunMi is cleared here, so
        // it becomes true only after this launch's login succeeds.
        loadParkingListByUser();
        ParkingApplication.isSunMi = false;
        loadAuthorizationCodeBySN();
    }

    /**
     * 登录商米设备
     */
    private void loadAuthorizationCodeBySN() {
        // Only the vendor print task triggers device login; any other print task skips the whole
        // activation flow.
        IPrintTask task = PrintManager.getInstance().getPrintTask();
        if (task instanceof SunMiPrintTask) {
            AppProvider.loadAuthorizationCodeBySN(this, getSN(), new OnJsonCallBack<DeviceAuthCodeResponse>() {
                @Override
                public void onResult(DeviceAuthCodeResponse response) {
                    // The device field carries the auth code, and an empty or null reply ends the
                    // flow without a message.
                    if (response != null && !StringUtil.isEmpty(response.getDevice())) {
                        doLoginWithBindDevice(response.getDevice());
                    }
                }
            });
        }

    }

    private void doLoginWithBindDevice(String remark) {
        authCode = remark;
        Intent intent = new Intent(this, ActivateService.class);
        // BIND_AUTO_CREATE creates the service if needed, and onServiceConnected then performs the
        // login.
        bindService(intent, acConnection, BIND_AUTO_CREATE);
    }



    private void loadParkingListByUser() {
        // The first area becomes current and is also stored globally in ParkingApplication. An
        // empty or null list leaves no area selected, so spaces are never loaded. Errors and
        // failures only reach the base callback.
        AppProvider.getSideListByUser(this, new OnJsonCallBack<List<ParkingResponse>>() {
            @Override
            public void onResult(List<ParkingResponse> parkingResponses) {
                parkingList = parkingResponses;
                if (AdapterUtil.isListNotEmpty(parkingList)) {
                    ParkingApplication.currentParkingResponse =parkingList.get(0);
                    mCurrentParkingId = parkingList.get(0).getId();
                    tvParkingName.setText(parkingList.get(0).getParkName());
                    loadParkingSpace();
                }

            }

            @Override
            public void onError(String message) {
                super.onError(message);

            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);

            }
        });
    }

    private void loadParkingSpace() {
        // Replaces all adapter data with the spaces of mCurrentParkingId.
        AppProvider.loadParkingSpace(this, mCurrentParkingId, new OnJsonCallBack<List<ParkingSpaceResponse>>() {
            @Override
            public void onResult(List<ParkingSpaceResponse> parkingCars) {
                carListAdapter.setData(parkingCars);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid on every return to this screen, for example from the detail or input
        // screens. It is skipped before the first area has loaded.
        if (!StringUtil.isEmpty(mCurrentParkingId)) {
            loadParkingSpace();
        }
    }

    private void dismissParkingListWindow() {
        if (null != mParkingListPopupWindow && mParkingListPopupWindow.isShowing()) {
            mParkingListPopupWindow.dismiss();
        }
    }


    private void showParkingListWindow() {
        // The popup is built on first open from the current parkingList and reused on later opens.
        if (null == mParkingListPopupWindow) {
            mParkingListPopupWindow = new ParkingListPopupWindow(this, parkingList, HomeActivity.this);
            mParkingListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ivDirection.setSelected(false);
                }
            });
        }
        mParkingListPopupWindow.showAsDropDown(layoutDirection);
    }


    @Override
    public void onSelectParking(ParkingResponse itemData) {
        // Selecting an area updates both the local id and the global current area before reloading
        // spaces.
        dismissParkingListWindow();
        ParkingApplication.currentParkingResponse = itemData;
        tvParkingName.setText(itemData.getParkName());
        mCurrentParkingId = itemData.getId();
        loadParkingSpace();
    }

    @Override
    protected void onEventComming(EventData eventData) {
        super.onEventComming(eventData);
        int code = eventData.CODE;
        // Only the refresh-list event is acted on; other codes are ignored.
        switch (code) {
            case Constant.EVENTCODE_REFESH_LIST:
                if (!StringUtil.isEmpty(mCurrentParkingId)) {
                    loadParkingSpace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUser:
                Bundle bundle = new Bundle();
                bundle.putString("parkingId", mCurrentParkingId);
                jumpTo(PersonalActivity.class, bundle);
                break;
            case R.id.ivMsg:
                jumpTo(MessageListActivity.class);

                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the launcher as a new task and leaves this activity alive behind it.
        // Returning true consumes the key, and onBackPressed is empty, so the default finish never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid adapter for parking spaces. The user name is read from the cache once, when the adapter
     * is built, and is used to choose plate backgrounds.
     */
    class ParkingCarListAdapter extends BaseRecyclerAdapter<ParkingSpaceResponse> {
        private String userName;

        public ParkingCarListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_parking);
            UserResponse userResponse = CacheHelper.getInstance().getUserResponse();
            if (userResponse != null){
                userName = userResponse.getUserName();
            }

        }

        @Override
        protected void fillData(BaseViewHolderHelper helper, int position, ParkingSpaceResponse itemData) {
            helper.setText(R.id.tvParkingIndex, itemData.getSideNumber());
            // No plate means vacant: the car image, ivDc icon and plate are hidden and the vacancy
            // label is shown. Otherwise the plate gets the black-style background when isGreen is
            // 0 and the green style for any other value.
            if (null == itemData || StringUtil.isEmpty(itemData.getCarNum())) {
                helper.getView(R.id.ivParking).setVisibility(View.GONE);
                helper.getImageView(R.id.ivDc).setVisibility(View.GONE);
                helper.getView(R.id.tvCarLicense).setVisibility(View.GONE);
                helper.getView(R.id.tvVacancy).setVisibility(View.VISIBLE);

            } else {
                helper.getView(R.id.ivParking).setVisibility(View.VISIBLE);
                helper.getView(R.id.tvCarLicense).setVisibility(View.VISIBLE);
                helper.getView(R.id.tvVacancy).setVisibility(View.GONE);
                helper.setText(R.id.tvCarLicense, itemData.getCarNum());
                helper.setImageResource(R.id.ivParking, R.mipmap.icon_car);
                helper.getTextView(R.id.tvCarLicense).setBackgroundResource(itemData.getIsGreen() == 0 ? getBlackLicense(itemData,userName) : getGreenLicense(itemData,userName));
            }

            // Side type "1" shows the ivDc icon, grey when isLine is 0 and green otherwise. If
            // such a space has isUse 1 but no plate, the car image switches to the yellow picture
            // and the vacancy label is hidden. The plate text is set to the no-plate label and
            // then hidden again.
            if (TextUtils.equals(itemData.getSideType(), "1")) {
                helper.getImageView(R.id.ivDc).setVisibility(View.VISIBLE);
                helper.getImageView(R.id.ivDc).setImageResource(itemData.getIsLine() == 0 ? R.mipmap.icon_licenic_gray : R.mipmap.icon_car_green);
                Trace.d("homeCar","车牌  =  "+itemData.getCarNum()+" , isUse = "+itemData.getIsUse());
                if (itemData.getIsUse() == 1 && StringUtil.isEmpty(itemData.getCarNum())) {
                    helper.getView(R.id.ivParking).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tvCarLicense).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tvVacancy).setVisibility(View.GONE);
                    helper.setText(R.id.tvCarLicense,CAR_LICENSE);
                    helper.setImageResource(R.id.ivParking, R.mipmap.bg_car_yellow);
                    helper.getTextView(R.id.tvCarLicense).setVisibility(View.GONE);
                }
            } else {
                helper.getImageView(R.id.ivDc).setVisibility(View.GONE);
            }
            // tvOWE is shown only when ptId is 1; otherwise it is invisible but still takes its
            // space.
            helper.getView(R.id.tvOWE).setVisibility(itemData.getPtId() == 1 ? View.VISIBLE : View.INVISIBLE);
        }


    }

    /**
     * Plates created by the cached user get the first background, and plates created by anyone
     * else get the alternative. TextUtils.equals counts two nulls as equal, so with no cached user
     * a null creator also picks the first.
     */
    private int getGreenLicense(ParkingSpaceResponse itemData, String userName) {
        return TextUtils.equals(itemData.getCreateBy(),userName)? R.mipmap.bg_license_green : R.mipmap.bg_license_green1;
    }

    /**
     * Same ownership rule as the green variant, for the black-style backgrounds.
     */
    private int getBlackLicense(ParkingSpaceResponse itemData, String userName) {
        return TextUtils.equals(itemData.getCreateBy(),userName)? R.mipmap.bg_license : R.mipmap.bg_license1;
    }

    @Override
    protected void onDestroy() {
        // Releases the print task and unbinds the activation service. Any exception during cleanup
        // is ignored, so super.onDestroy still runs.
        try {
            PrintManager.getInstance().getPrintTask().releasePrint();
            if (acBinder != null) {
                unbindService(acConnection);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Registers this activity with the event bus so onEventComming receives the refresh event.
        return true;
    }

}
