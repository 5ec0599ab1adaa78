package pr.platerecognization.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.kingja.mylibrary.model.EventData;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import pr.platerecognization.IGeoFence;

/**
 * Device location (AMap) and the round geofence around the current parking lot, used for signing
 * in.
 * <p>
 * Events posted with EventBus: {@link #EVENT_FENCE_CREATED} when the fence is made,
 * {@link #EVENT_FENCE_FAILED} when it cannot be made, and {@link #EVENT_FENCE_STATUS} with the
 * fence broadcast's extras (keys "event", "customId", "fenceid", "fence") for each fence event.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";

    /**
     * Action of the broadcast AMap sends for fence events.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    public static final int EVENT_FENCE_STATUS = 1009;
    public static final int EVENT_FENCE_FAILED = 10010;
    public static final int EVENT_FENCE_CREATED = 10011;
    /**
     * Fence radius in metres, about a roadside lot's stretch of street. AMap turns the receiver's
     * WGS-84 fixes into the lots' GCJ-02 coordinates before it checks the fence.
     */
    public static final float GEOFENCE_RADIUS = 200f;
    /**
     * Interval between location fixes while locating, in milliseconds.
     */
    private static final long LOCATION_INTERVAL = 5000L;

    private static volatile LocationManager locationManager;

    private final Application mApplication;
    private AMapLocationClient mLocationClient;
    private GeoFenceClient mGeoFenceClient;
    private boolean mReceiverRegistered;
    private volatile double mLatitude;
    private volatile double mLongitude;
    private volatile boolean mInGeoFence;

    private final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                return;
            }
            if (location.getErrorCode() == 0) {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
            } else {
                Log.w(TAG, "location failed: " + location.getErrorCode() + " " + location.getErrorInfo());
            }
        }
    };

    private final GeoFenceListener mGeoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String errorInfo) {
            if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
                EventBus.getDefault().post(new EventData(EVENT_FENCE_CREATED));
            } else {
                Log.w(TAG, "geofence failed: " + errorCode + " " + errorInfo);
                EventBus.getDefault().post(new EventData(EVENT_FENCE_FAILED));
            }
        }
    };

    private final BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!GEOFENCE_BROADCAST_ACTION.equals(intent.getAction())) {
                return;
            }
            // SigninActivity, which gets the event, stores the in-fence state and the fence's location.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                EventBus.getDefault().post(new EventData<>(EVENT_FENCE_STATUS, bundle));
            }
        }
    };

    private LocationManager(Application application) {
        mApplication = application;
    }

    public static LocationManager getInstance(Application application) {
        if (locationManager == null) {
            synchronized (LocationManager.class) {
                if (locationManager == null) {
                    locationManager = new LocationManager(application);
                }
            }
        }
        return locationManager;
    }

    /**
     * AMap refuses to work until the app states that the privacy terms were shown and accepted;
     * the user accepts them on the login screen before any of this runs.
     */
    private void agreePrivacy() {
        AMapLocationClient.updatePrivacyShow(mApplication, true, true);
        AMapLocationClient.updatePrivacyAgree(mApplication, true);
    }

    /**
     * Starts continuous high-accuracy location; each fix updates getLatitude/getLongitude. Calling
     * it again while running does nothing.
     */
    public synchronized void startLocation() {
        agreePrivacy();
        try {
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(mApplication);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setInterval(LOCATION_INTERVAL);
                option.setNeedAddress(false);
                mLocationClient.setLocationOption(option);
                mLocationClient.setLocationListener(mLocationListener);
            }
            if (!mLocationClient.isStarted()) {
                mLocationClient.startLocation();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot start location", e);
        }
    }

    /**
     * Creates a round fence of GEOFENCE_RADIUS metres around the lot, watching entering, leaving
     * and staying. Any fence made before is removed first. The outcome is posted as
     * EVENT_FENCE_CREATED or EVENT_FENCE_FAILED; a null lot fails at once.
     */
    public synchronized void createGeoFence(IGeoFence parking) {
        if (parking == null) {
            EventBus.getDefault().post(new EventData(EVENT_FENCE_FAILED));
            return;
        }
        agreePrivacy();
        removeFence();
        mInGeoFence = false;
        try {
            registerReceiver();
            mGeoFenceClient = new GeoFenceClient(mApplication);
            mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT
                    | GeoFenceClient.GEOFENCE_STAYED);
            mGeoFenceClient.setGeoFenceListener(mGeoFenceListener);
            mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
            DPoint centre = new DPoint(parking.getLatitude(), parking.getLongitude());
            mGeoFenceClient.addGeoFence(centre, GEOFENCE_RADIUS, parking.getCustomId());
        } catch (Exception e) {
            Log.e(TAG, "cannot create geofence", e);
            removeFence();
            EventBus.getDefault().post(new EventData(EVENT_FENCE_FAILED));
        }
    }

    /**
     * Ends fence watching: removes the fence, stops location and forgets the in-fence state. The
     * last coordinates are kept.
     */
    public synchronized void removeGeoFence() {
        removeFence();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mInGeoFence = false;
    }

    private void removeFence() {
        if (mGeoFenceClient != null) {
            try {
                mGeoFenceClient.removeGeoFence();
            } catch (Exception e) {
                Log.w(TAG, "cannot remove geofence", e);
            }
            mGeoFenceClient = null;
        }
        if (mReceiverRegistered) {
            mApplication.unregisterReceiver(mGeoFenceReceiver);
            mReceiverRegistered = false;
        }
    }

    private void registerReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(GEOFENCE_BROADCAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The fence broadcast comes from this app's own PendingIntent.
            mApplication.registerReceiver(mGeoFenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mApplication.registerReceiver(mGeoFenceReceiver, filter);
        }
        mReceiverRegistered = true;
    }

    /**
     * Updates the in-fence state from a fence event bundle's "event" status:
     * STATUS_IN and STATUS_STAYED mean inside, STATUS_OUT outside; other statuses (such as a failed
     * location) leave the state unchanged.
     */
    public void setCurrentGeoInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int status = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS, GeoFence.STATUS_UNKNOWN);
        if (status == GeoFence.STATUS_IN || status == GeoFence.STATUS_STAYED) {
            mInGeoFence = true;
        } else if (status == GeoFence.STATUS_OUT) {
            mInGeoFence = false;
        }
    }

    /**
     * True after a fence event saying the device entered or stays in the lot, false before any
     * event and after leaving.
     */
    public boolean isInGeoFencen() {
        return mInGeoFence;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
