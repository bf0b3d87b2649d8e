// Stand-in for the Google Mobile Ads (AdMob) SDK: a native ad with plain texts naming the
// network and the ad unit, and no images.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void destroy() {
    }

    @Override
    public String toString() {
        return "AdMob native ad, unit " + adUnitId;
    }
}
