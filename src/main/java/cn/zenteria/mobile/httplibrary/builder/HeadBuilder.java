/*
 * Builds a HEAD request from the url, tag, params, headers and id gathered by GetBuilder, passing
 * them to OtherRequest with "HEAD" as the method and its first two arguments null.
 */
package cn.zenteria.mobile.httplibrary.builder;

import cn.zenteria.mobile.httplibrary.request.OtherRequest;
import cn.zenteria.mobile.httplibrary.request.RequestCall;

public class HeadBuilder extends GetBuilder{
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", this.url, this.tag, this.params, this.headers, this.id).build();
    }
}
