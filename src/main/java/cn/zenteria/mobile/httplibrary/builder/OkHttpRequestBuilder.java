package cn.zenteria.mobile.httplibrary.builder;

import java.util.Map;

import cn.zenteria.mobile.httplibrary.request.RequestCall;

/**
 * Collects what every request has: url, tag, params, headers and an id (HeadBuilder passes all
 * five on). The setters return the concrete builder so calls chain, and build() turns the
 * collected values into a RequestCall.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    public abstract RequestCall build();
}
