package cn.zenteria.mobile.httplibrary.builder;

import java.util.Map;

import cn.zenteria.mobile.httplibrary.request.OtherRequest;
import cn.zenteria.mobile.httplibrary.request.RequestCall;

/**
 * POST whose params go in a form body (application/x-www-form-urlencoded). With no params the
 * request is sent with an empty body.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "POST", url, tag, params, headers, id).build();
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }
}
