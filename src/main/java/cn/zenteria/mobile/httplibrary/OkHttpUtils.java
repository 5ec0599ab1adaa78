package cn.zenteria.mobile.httplibrary;

import cn.zenteria.mobile.httplibrary.builder.HeadBuilder;
import cn.zenteria.mobile.httplibrary.builder.PostFormBuilder;
import cn.zenteria.mobile.httplibrary.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP library: holds the one OkHttpClient of the process and hands out the
 * request builders. Usage: {@code OkHttpUtils.post().url(url).params(map).build().enqueue(cb)}.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * Installs the client every request goes through. A null client gives OkHttp's default one.
     * Only the first call takes effect; later calls return the existing instance.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the instance set up by initClient, or one with a default client if there was none.
     */
    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static HeadBuilder head() {
        return new HeadBuilder();
    }

    /**
     * POST with the params as a form body, or with an empty body when there are no params.
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * POST with a string body, such as a JSON document.
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
