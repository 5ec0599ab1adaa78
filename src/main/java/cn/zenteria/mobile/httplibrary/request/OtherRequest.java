package cn.zenteria.mobile.httplibrary.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request for any HTTP method. GET and HEAD carry no body, so their params are appended to
 * the URL query. Other methods send, in this order of preference, the given body, the params as
 * a form, or an empty body. The content and id are not used.
 */
public class OtherRequest {
    private final RequestBody requestBody;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public OtherRequest(RequestBody requestBody, String content, String method, String url,
                        Object tag, Map<String, String> params, Map<String, String> headers,
                        int id) {
        this.requestBody = requestBody;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Builds the OkHttp request. An absent or malformed url throws IllegalArgumentException.
     * (OkHttp trims blanks around the url, so "/path " reaches "/path".)
     */
    public Request generateRequest() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        HttpUrl httpUrl = HttpUrl.get(url);
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if (permitsBody(method)) {
            builder.url(httpUrl).method(method, createBody());
        } else {
            builder.url(appendParams(httpUrl)).method(method, null);
        }
        return builder.build();
    }

    private static boolean permitsBody(String method) {
        return !"GET".equals(method) && !"HEAD".equals(method);
    }

    private HttpUrl appendParams(HttpUrl httpUrl) {
        if (params == null || params.isEmpty()) {
            return httpUrl;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return urlBuilder.build();
    }

    private RequestBody createBody() {
        if (requestBody != null) {
            return requestBody;
        }
        if (params != null && !params.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // FormBody rejects null names and values; a null value is sent as empty.
                if (param.getKey() != null) {
                    formBuilder.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            return formBuilder.build();
        }
        return RequestBody.create(null, new byte[0]);
    }
}
