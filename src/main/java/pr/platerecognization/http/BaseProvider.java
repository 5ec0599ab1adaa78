package pr.platerecognization.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.zenteria.mobile.httplibrary.OkHttpUtils;
import cn.zenteria.mobile.httplibrary.builder.OkHttpRequestBuilder;

import com.kingja.mylibrary.http.callback.OnJsonCallBack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pr.platerecognization.LoginActivity;
import pr.platerecognization.ParkingApplication;
import pr.platerecognization.util.CacheHelper;

/**
 * Sends requests to the server and hands the answers to an OnJsonCallBack on the main thread.
 * The URL is the server address, then "/" + server point when one is set, then the path. After
 * login every request carries "Authorization: Bearer &lt;token&gt;". An answer with code 401 means
 * the token is no longer valid: it is cleared and the login screen opens with auth=false.
 */
public class BaseProvider {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int CODE_TOKEN_INVALID = 401;

    /**
     * POST with no body.
     */
    public static void post(Context context, String path, OnJsonCallBack<?> callBack) {
        post(context, path, null, callBack);
    }

    /**
     * POST with the params as a form body.
     */
    public static void post(Context context, String path, Map<String, String> params,
                            OnJsonCallBack<?> callBack) {
        send(context, path, OkHttpUtils.post().params(params), callBack);
    }

    /**
     * POST with a JSON string as the body.
     */
    public static void postString(Context context, String path, String json,
                                  OnJsonCallBack<?> callBack) {
        send(context, path, OkHttpUtils.postString().content(json).mediaType(MEDIA_TYPE_JSON), callBack);
    }

    private static void send(Context context, String path, OkHttpRequestBuilder<?> request,
                             OnJsonCallBack<?> callBack) {
        try {
            request.url(getUrl(path));
            request.headers(getHeaders());
            request.build().enqueue(new JsonCallback(context, callBack));
        } catch (RuntimeException e) {
            // A missing or malformed server address cannot make a URL.
            deliverError(callBack, e.getMessage());
        }
    }

    private static String getUrl(String path) {
        String url = CacheHelper.getInstance().getServerAddress();
        String serverPoint = CacheHelper.getInstance().getServerPoint();
        if (!TextUtils.isEmpty(serverPoint)) {
            url += "/" + serverPoint;
        }
        return url + path;
    }

    private static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = ParkingApplication.getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void deliverError(final OnJsonCallBack<?> callBack, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBack.onError(message);
            }
        });
    }

    /**
     * Clears the token and opens the login screen on a fresh task, which tells the user that
     * the session ended.
     */
    private static void onTokenInvalid(Context context) {
        ParkingApplication.putToken("");
        Context appContext = context != null ? context.getApplicationContext()
                : ParkingApplication.getContext();
        Intent intent = new Intent(appContext, LoginActivity.class);
        intent.putExtra("auth", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Reads the answer on OkHttp's thread, then hands it to the callback on the main thread.
     */
    private static class JsonCallback implements Callback {
        private final Context context;
        private final OnJsonCallBack<?> callBack;

        JsonCallback(Context context, OnJsonCallBack<?> callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            deliverError(callBack, e.getMessage() != null ? e.getMessage() : e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) {
            final String body;
            try (ResponseBody responseBody = response.body()) {
                if (!response.isSuccessful()) {
                    deliverError(callBack, "HTTP " + response.code() + " " + response.message());
                    return;
                }
                body = responseBody == null ? "" : responseBody.string();
            } catch (IOException e) {
                deliverError(callBack, e.getMessage() != null ? e.getMessage() : e.toString());
                return;
            }
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int code = callBack.onResponse(body);
                    if (code == CODE_TOKEN_INVALID) {
                        onTokenInvalid(context);
                    }
                }
            });
        }
    }
}
