/*
 * Static request helpers for the app's server calls, all built on BaseProvider. Most methods put
 * String parameters into a map and serialize it with GsonUtil into a JSON body for postString. A
 * few call post with no parameters, and addInCarNum passes the map itself. Numbers are turned into
 * strings first because every map is String to String. Each result or error reaches the caller
 * only through the OnJsonCallBack it passes in.
 */
package pr.platerecognization;

import android.content.Context;

import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.platerecognization.http.BaseProvider;

public class AppProvider extends BaseProvider {

    /**
     * Sends the credentials as JSON to "/sideLogin". This path, like the one in updatePassword,
     * lies outside "/loadSide/service".
     */
    public static void doLogin(Context context, String username, String password, OnJsonCallBack
            callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        postString(context, "/sideLogin", GsonUtil.GsonString(params), callBack);
    }

    public static void getSideListByUser(Context context, OnJsonCallBack callBack) {
        post(context, "/loadSide/service/getSideListByUser", callBack);
    }

    /**
     * The parking id is sent under the key "sideId".
     */
    public static void loadParkingSpace(Context context, String parkingId,
                                        OnJsonCallBack jsonCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("sideId", parkingId);
        postString(context, "/loadSide/service/getSideNumbers", GsonUtil.GsonString(params), jsonCallBack);
    }

    /**
     * The only call here that hands post the parameter map itself instead of a JSON string. The
     * parking id is sent under the key "id".
     */
    public static void addInCarNum(Context context, String parkingId, String carNum, String remark,
                                   OnJsonCallBack jsonCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("id", parkingId);
        params.put("remark", remark);
        params.put("carNum", carNum);
        post(context, "/loadSide/service/addInCarNum", params, jsonCallBack);
    }


    public static void loadSpaceDetail(Context context, String id, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        postString(context, "/loadSide/service/getInOutDetail", GsonUtil.GsonString(params), callBack);
    }

    public static void loadQRcodePath(Context context, OnJsonCallBack callBack) {
        post(context, "/loadSide/service/getEwmUrl", callBack);
    }

    public static void loadPersonInfo(Context context, OnJsonCallBack callBack) {
        post(context, "/loadSide/service/getUserInfo", callBack);
    }

    /**
     * The parking id goes out as "sealId" and the sign value as "gps".
     */
    public static void doSign(Context context, String parkingId, String sign, OnJsonCallBack
            callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("sealId", parkingId);
        params.put("gps", sign);

        postString(context, "/loadSide/service/setSign", GsonUtil.GsonString(params), callBack);
    }

    /**
     * The parking id is sent under "remark", and the page numbers are converted to strings for the
     * String-to-String map.
     */
    public static void loadLogByType(Context context, String type, String parkingId, int pageNum,
                                     int
                                             pageSize, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("remark", parkingId);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        postString(context, "/loadSide/service/getInlogBySide", GsonUtil.GsonString(params), callBack);

    }

    /**
     * The key "sideType" with value "1" is added only when withSideType is true. Otherwise the key
     * is absent from the JSON body.
     */
    public static void doLeave(Context context, String id, boolean withSideType, OnJsonCallBack
            callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        if (withSideType) {
            params.put("sideType", "1");
        }
        postString(context, "/loadSide/service/outCarNum", GsonUtil.GsonString(params), callBack);
    }


    public static void pushDeviceToken(Context context, String parkingId, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("sideId", parkingId);
        postString(context, "/loadSide/service/bindDeviceToken", GsonUtil.GsonString(params), callBack);
    }

    /**
     * The type is sent under the key "is_in".
     */
    public static void loadMessage(Context context, String type, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("is_in", type);
        postString(context, "/loadSide/service/getMsgList", GsonUtil.GsonString(params), callBack);
    }

    public static void loadSystemConfig(Context context, OnJsonCallBack callBack) {
        post(context, "/loadSide/service/getConfig", callBack);
    }

    public static void logout(Context context, OnJsonCallBack callBack) {
        post(context, "/loadSide/service/goOffWork", callBack);
    }

    /**
     * The page size is fixed at "10". ArrearsFragment passes its mCurrentPage here, which it
     * resets to 1 on each new search.
     */
    public static void loadArrearsData(Context context, String carLicense, int currentPage,
                                       OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(currentPage));
        params.put("pageSize", "10");
        params.put("carNum", carLicense);
        postString(context, "/loadSide/service/findNoPayListByCarNum", GsonUtil.GsonString(params), callBack);
    }

    public static void loadAuthorizationCodeBySN(Context context, String sn, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        postString(context, "/loadSide/service/getDeviceSn", GsonUtil.GsonString(params), callBack);
    }


    public static void updateSnByStatus(Context context, String sn, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        postString(context, "/loadSide/service/updateSnByStatus", GsonUtil.GsonString(params), callBack);
    }

    public static void loadArrearsInfo(Context context, String carId, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("id", carId);
        postString(context, "/loadSide/service/getMergeById", GsonUtil.GsonString(params), callBack);
    }

    /**
     * All order ids travel as one string under the key "id".
     */
    public static void loadArrearsForCashPay(Context context, String orderIds, OnJsonCallBack
            callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("id", orderIds);
        postString(context, "/loadSide/service/mergeCashPay", GsonUtil.GsonString(params), callBack);
    }

    public static void mergeOrder(Context context, String carNum, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("carNum", carNum);
        postString(context, "/loadSide/service/mergeOrder", GsonUtil.GsonString(params), callBack);
    }

    /**
     * ArrearsActivity passes orderIds as comma-joined entity ids, for example "12,15".
     */
    public static void mergeOrder1(Context context, String carNum, String orderIds,
                                   OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("carNum", carNum);
        params.put("orderIds", orderIds);
        postString(context, "/loadSide/service/mergeOrder1", GsonUtil.GsonString(params), callBack);
    }

    /**
     * Goes to "/system/user/profile/updatePwd" rather than the "/loadSide/service" paths used by
     * most calls.
     */
    public static void updatePassword(Context context, String old, String freshPassword,
                                      OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", old);
        params.put("newPassword", freshPassword);
        postString(context, "/system/user/profile/updatePwd", GsonUtil.GsonString(params), callBack);
    }

    public static void loadPaymentList(
            Context context,
            String status,
            int currentPage,
            int pageSize,
            OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("pageNum", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        postString(context, "/loadSide/service/mergeList", GsonUtil.GsonString(params), callBack);
    }

    public static void loadPushReceiveParkings(Context context, OnJsonCallBack callBack) {
        post(context, "/loadSide/service/findSealListByDistance", callBack);
    }

    /**
     * The list is serialized to a JSON array and then placed as a string inside the outer JSON.
     * ["a","b"] therefore becomes "sealIds":"[\"a\",\"b\"]". When AdapterUtil.isListNotEmpty
     * rejects the list, an empty string is sent.
     */
    public static void addUserSeal(Context context, List<String> parkingIds, OnJsonCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("sealIds", AdapterUtil.isListNotEmpty(parkingIds) ? GsonUtil.GsonString
                (parkingIds) : "");
        postString(context, "/loadSide/service/addUserSeal", GsonUtil.GsonString(params), callBack);
    }
}
