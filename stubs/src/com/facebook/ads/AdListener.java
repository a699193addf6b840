/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the per-ad listener. The stand-in
 * never hands out an ad, so nothing calls it.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
