package cn.zenteria.mobile.httplibrary.request;

import java.io.IOException;

import cn.zenteria.mobile.httplibrary.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A built request ready to run on the client of {@link OkHttpUtils}. Building the OkHttp request
 * happens on execute/enqueue, which throw IllegalArgumentException for a malformed url.
 */
public class RequestCall {
    private final OtherRequest okHttpRequest;

    public RequestCall(OtherRequest request) {
        this.okHttpRequest = request;
    }

    private Call buildCall() {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(okHttpRequest.generateRequest());
    }

    /**
     * Runs the request on the calling thread; the caller closes the response.
     */
    public Response execute() throws IOException {
        return buildCall().execute();
    }

    /**
     * Runs the request on OkHttp's dispatcher; the callback is called on a background thread.
     */
    public void enqueue(Callback callback) {
        buildCall().enqueue(callback);
    }
}
