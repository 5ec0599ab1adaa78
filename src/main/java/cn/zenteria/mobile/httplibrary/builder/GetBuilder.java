package cn.zenteria.mobile.httplibrary.builder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the requests without a body (HeadBuilder): OtherRequest appends the params to the URL
 * as its query.
 */
public abstract class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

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
