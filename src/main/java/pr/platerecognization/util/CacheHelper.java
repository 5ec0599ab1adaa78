/*
 * Keeps the logged-in user and the system config as JSON strings in an ACache, and keeps the
 * server address and point in shared preferences through PreferencesUtil. Objects are serialized
 * with GsonUtil on put and parsed again on every get, so each getter returns a fresh object, and
 * edits to it are not cached until put again. The user and config getters return a
 * default-constructed object when their key is missing or empty. clearContentByKey writes an empty
 * string, which those getters treat the same as missing. getInstance builds the single instance
 * lazily with double-checked locking.
 */
package pr.platerecognization.util;

import com.kingja.mylibrary.BaseApplication;
import com.kingja.mylibrary.util.ACache;
import com.kingja.mylibrary.util.GsonUtil;
import com.kingja.mylibrary.util.PreferencesUtil;
import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.ParkingApplication;
import pr.platerecognization.model.SystemConfigResponse;
import pr.platerecognization.model.UserResponse;

public class CacheHelper {

    /**
     * volatile lets other threads see a fully constructed instance once the unlocked null check
     * fails.
     */
    private static volatile CacheHelper cacheHelper;
    private        ACache               mACache;
    private final String               KEY_USER           = "cacheUser";
    private final String               KEY_CONFIG         = "systemConfig";
    private final String               KEY_SERVER_ADDRESS = "serverAddress";
    private final String               KEY_SERVER_POINT   = "serverPoint";

    private CacheHelper() {
        mACache = ACache.get(BaseApplication.getContext());
    }

    public static CacheHelper getInstance() {
        if (cacheHelper == null) {
            synchronized (CacheHelper.class) {
                if (cacheHelper == null) {
                    cacheHelper = new CacheHelper();
                }
            }
        }
        return cacheHelper;
    }

    public void putSystemConfig(SystemConfigResponse systemConfigResponse) {
        putCacheContent(KEY_CONFIG, GsonUtil.GsonString(systemConfigResponse));
    }

    /**
     * Because this never returns null, receipt code can chain getters on the result directly.
     */
    public SystemConfigResponse getSystemConfigResponse() {
        String data = getCacheContent(KEY_CONFIG);
        if (StringUtil.isEmpty(data)) {
            return new SystemConfigResponse();
        }
        return GsonUtil.GsonToBean(data, SystemConfigResponse.class);
    }

    public void putCacheContent(String key, String content) {
        mACache.put(key, content);
    }

    public String getCacheContent(String key) {
        return mACache.getAsString(key);
    }

    /**
     * The key stays present with an empty value rather than being removed.
     */
    public void clearContentByKey(String key) {
        mACache.put(key, "");
    }

    /**
     * Only the ACache is cleared; the server address and point in preferences remain.
     */
    public void clearAll() {
        mACache.clear();
    }

    /**
     * A null user is ignored, so the previously cached user is kept.
     */
    public void putUserInfo(UserResponse userResponse) {
        if (userResponse != null) {
            putCacheContent(KEY_USER, GsonUtil.GsonString(userResponse));
        }
    }

    /**
     * Never returns null. With no cached user it returns a default-constructed object, whose
     * fields are null, as the receipts read the collector from it.
     */
    public UserResponse getUserResponse() {
        String data = getCacheContent(KEY_USER);
        if (StringUtil.isEmpty(data)) {
            return new UserResponse();
        }
        return GsonUtil.GsonToBean(data, UserResponse.class);
    }

    /**
     * Stored through the ParkingApplication context, while the ACache uses the BaseApplication
     * context.
     */
    public void putServerAddress(String serverAddress) {
        PreferencesUtil.putString(ParkingApplication.getContext(), KEY_SERVER_ADDRESS, serverAddress);
    }

    public String getServerAddress() {
        return PreferencesUtil.getString(ParkingApplication.getContext(), KEY_SERVER_ADDRESS);
    }

    public void putServerPoint(String serverPoint) {
        PreferencesUtil.putString(ParkingApplication.getContext(), KEY_SERVER_POINT, serverPoint);
    }

    public String getServerPoint() {
        return PreferencesUtil.getString(ParkingApplication.getContext(), KEY_SERVER_POINT);
    }

}
