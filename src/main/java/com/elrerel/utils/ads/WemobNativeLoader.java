package com.elrerel.utils.ads;

import android.content.Context;

import com.wemob.ads.AdListener;
import com.wemob.ads.NativeAd;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.AppsFlyerEventReporter;
import com.elrerel.utils.stats.StatisticManager;

/**
 * Loads Wemob native ads for one placement. The listener is set after load(), so an ad that
 * arrives first waits for it; each ad goes out once. Failures are only logged: the listener has
 * no failure callback.
 */
public class WemobNativeLoader {

    private Context context;
    private String placementId;

    private NativeAd nativeAd;
    private NativeAd loadedAd;
    private WemobNativeListener listener;

    public WemobNativeLoader(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void load() {
        Logger.d("WemobNativeLoader", "load " + placementId);
        if (loadedAd != null || placementId == null) {
            return;
        }

        // A request still in flight is dropped, so its late answer reaches nothing.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        final NativeAd ad = new NativeAd(context, placementId);
        nativeAd = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("WemobNativeLoader", "onAdLoaded " + placementId);
                nativeAd = null;
                loadedAd = ad;
                deliver();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("WemobNativeLoader", "onAdFailedToLoad " + placementId + ": " + errorCode);
                nativeAd = null;
            }

            @Override
            public void onAdClicked() {
                StatisticManager.reportWemobNativeClick(context, placementId);
                try {
                    AppsFlyerEventReporter.reportWemobNativeAdClick(placementId);
                } catch (Exception e) {
                    Logger.e("WemobNativeLoader", "onAdClicked report exception:" + e.toString());
                }
            }
        });
        ad.loadAd();
    }

    public void setListener(WemobNativeListener listener) {
        this.listener = listener;
        deliver();
    }

    // Hands a waiting ad to the listener, once.
    private void deliver() {
        WemobNativeListener l = listener;
        if (l != null && loadedAd != null) {
            NativeAd ad = loadedAd;
            loadedAd = null;
            listener = null;
            l.onLoaded(ad);
        }
    }

    public interface WemobNativeListener {
        void onLoaded(NativeAd ad);
    }
}
