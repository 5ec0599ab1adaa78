/*
 * Lets request builders take parameters singly or as a map, returning a builder so calls can
 * chain.
 */
package cn.zenteria.mobile.httplibrary.builder;

import java.util.Map;

public interface HasParamsable {
    OkHttpRequestBuilder params(Map<String, String> map);

    OkHttpRequestBuilder addParams(String key, String val);
}
