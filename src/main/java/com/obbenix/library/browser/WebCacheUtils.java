/*
 * Static helpers that wipe a WebView's stored browsing data: cookies, Web Storage data and the
 * resource cache, each callable on its own.
 */
package com.obbenix.library.browser;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WebCacheUtils {

    /**
     * 清除 CookieManager 中的所有的 cookie
     */
    public static void clearCookies(@NonNull Context context) {
        final CookieManager cookieManager = CookieManager.getInstance();
        // From API 21 removal is asynchronous, and the null callback means completion is not
        // reported; older releases need CookieSyncManager created before removeAllCookie is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
        }
    }

    /**
     * 清除 WebStorage 缓存, 包括 localStorage 等
     */
    public static void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * 清除 WebView 的缓存
     */
    public static void clearCache(WebView webView) {
        if (webView != null) {
            // Passing true also deletes the cached files on disk, not only the in-memory cache.
            webView.clearCache(true);
        }
    }
}
