/*
 * A single-WebView browser screen: it loads the url extra on create, lets Back walk the page
 * history before the screen closes, and on destroy clears web data through WebCacheUtils before it
 * destroys the WebView.
 */
package com.obbenix.library.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra in a WebView; the page's cookies, storage and cache are
 * cleared when the screen closes.
 */
public class BrowserActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        WebCacheUtils.clearCache(webView);
        WebCacheUtils.clearCookies(this);
        WebCacheUtils.clearWebStorage();
        webView.destroy();
        super.onDestroy();
    }
}
