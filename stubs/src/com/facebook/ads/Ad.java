/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves.
 * The ad service is not rebuilt: no ad is ever filled (see NativeAdsManager).
 */
package com.facebook.ads;

public interface Ad {
}
