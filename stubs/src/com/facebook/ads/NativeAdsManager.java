/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the native ads manager. It never
 * fills an ad: every loadAds ends, on the main thread, in the listener's onAdError with a
 * "No fill" AdError, so the code takes its error path.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class NativeAdsManager {

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    /**
     * All three arguments are ignored; no ad request is ever made.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> flags) {
        final Listener target = listener;
        // With no listener set, nothing happens at all.
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onAdError(new AdError(1001, "No fill"));
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
