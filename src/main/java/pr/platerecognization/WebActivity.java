/*
 * Shows a fixed web page: on setup the WebView loads one hard-coded address, and the screen does
 * nothing else.
 */
package pr.platerecognization;

import android.webkit.WebView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseActivity;

public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initViewAndData() {
        webView = (WebView) findViewById(R.id.webView);
        // The address is percent-encoded and passed to loadUrl as written.
        String url="https://storage.example/%E6%94%B6%E8%B4%B9pad%E5%B0%8F%E7%B1%B3%E4%B8%8A%E6%9E%B6%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html";
        webView.loadUrl(url);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_web;
    }
}
