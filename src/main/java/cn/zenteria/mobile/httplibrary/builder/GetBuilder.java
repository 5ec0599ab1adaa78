package cn.zenteria.mobile.httplibrary.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenteria.mobile.httplibrary.request.OtherRequest;
import cn.zenteria.mobile.httplibrary.request.RequestCall;

/**
 * GET request. The params are appended to the URL as its query (OtherRequest does this for
 * every method that carries no body, so HeadBuilder shares it).
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
