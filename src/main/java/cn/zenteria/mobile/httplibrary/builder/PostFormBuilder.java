package cn.zenteria.mobile.httplibrary.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenteria.mobile.httplibrary.request.OtherRequest;
import cn.zenteria.mobile.httplibrary.request.RequestCall;

/**
 * POST whose params go in a form body (application/x-www-form-urlencoded). With no params the
 * request is sent with an empty body.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "POST", url, tag, params, headers, id).build();
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
