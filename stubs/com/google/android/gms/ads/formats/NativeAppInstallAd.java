// Stand-in for the Google Mobile Ads (AdMob) SDK: an app-install native ad.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String adUnitId) {
        super(adUnitId);
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
