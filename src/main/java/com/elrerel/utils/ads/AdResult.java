package com.elrerel.utils.ads;

import com.elrerel.utils.log.Logger;

/**
 * One loaded native ad as NativeModel hands it out: the sdk that served it ("fb", "aan", "admob",
 * "adx", "admob_banner", "mopub", "appnext", "wemob"), that SDK's ad object, and the pid's extra
 * (the click config that AdUtils rolls). Callers read the same three values under different
 * names, so each value is kept under all of them.
 */
public class AdResult {

    /** The sdk, under each name callers use. */
    public final String type;
    public final String adType;
    public final String platform;
    public final String network;
    public final String source;

    /** The SDK's ad object: a native ad, or a ready View for "admob", "adx" and "admob_banner". */
    public final Object ad;
    public final Object adObject;

    /** The pid's extra, under each name callers use; may be null. */
    public final String ctr;
    public final String config;
    public final String extra;

    public AdResult(String sdk, Object ad, String extra) {
        this.type = sdk;
        this.adType = sdk;
        this.platform = sdk;
        this.network = sdk;
        this.source = sdk;
        this.ad = ad;
        this.adObject = ad;
        this.ctr = extra;
        this.config = extra;
        this.extra = extra;
    }

    /**
     * Destroys the held SDK object according to its type. Failures are only logged.
     */
    public void destroy() {
        try {
            if (ad instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAd) {
                ((com.google.android.gms.ads.formats.NativeAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.NativeExpressAdView) {
                ((com.google.android.gms.ads.NativeExpressAdView) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) ad).destroy();
            } else if (ad instanceof com.mopub.nativeads.NativeAd) {
                ((com.mopub.nativeads.NativeAd) ad).destroy();
            } else if (ad instanceof com.appnext.nativeads.NativeAd) {
                ((com.appnext.nativeads.NativeAd) ad).destroy();
            } else if (ad instanceof com.wemob.ads.NativeAd) {
                ((com.wemob.ads.NativeAd) ad).destroy();
            }
        } catch (Exception e) {
            Logger.e("AdResult", "destroy " + type + " failed: " + e);
        }
    }

    public void release() {
        destroy();
    }

    @Override
    public String toString() {
        return "AdResult{type='" + type + "', ad=" + ad + ", extra='" + extra + "'}";
    }
}
