// Stand-in for Tencent X5's WebView (a browser engine, not served by any registry): a frame
// holding a system android.webkit.WebView (its only child) that does the loading.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView mWebView;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new android.webkit.WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return new WebSettings(mWebView.getSettings());
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
