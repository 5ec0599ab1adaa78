/*
 * Builds a POST whose raw body is one string. The content and mediaType setters chain, and build
 * wraps them in a RequestBody for OtherRequest with null params, so OtherRequest sends that body
 * as given and never builds a form.
 */
package cn.zenteria.mobile.httplibrary.builder;

import cn.zenteria.mobile.httplibrary.request.OtherRequest;
import cn.zenteria.mobile.httplibrary.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST whose body is one string, sent with the given media type (plain UTF-8 text by default).
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // A content that was never set is sent as an empty body instead of failing.
        RequestBody body = RequestBody.create(mediaType, content == null ? "" : content);
        return new OtherRequest(body, null, "POST", url, tag, null, headers, id).build();
    }
}
