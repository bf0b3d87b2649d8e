/*
 * Loads and shows one MoPub interstitial at a time. setActivity must be called before load() can
 * start a request, and setPlacement names the placement for click stats. The current
 * MoPubInterstitial stays in ad from load() until it fails or is dismissed. It is then destroyed
 * and cleared, so isLoaded() turns false and the next load() starts fresh. The listener hears
 * about load, show and close.
 */
package com.elrerel.utils.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;

/**
 * MoPub interstitials for one ad unit. MoPub needs an Activity to load, so load() does nothing
 * until one is set; it is held weakly because NativeModel caches this loader.
 */
public class MopubInterLoader {

    /**
     * The application context is used only for click stats.
     */
    private Context context;
    private String adUnitId;
    private String placement;
    private WeakReference<Activity> activityRef;

    private MoPubInterstitial ad;
    private MopubInterListener listener;

    public MopubInterLoader(Context context, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setActivity(Activity activity) {
        // Passing null clears the reference, and load() then skips.
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    public boolean isLoaded() {
        return ad != null && ad.isReady();
    }

    public void load() {
        if (isLoaded() || adUnitId == null) {
            return;
        }
        // The Activity may have been collected since setActivity, in which case get() returns
        // null.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            Logger.i("MopubInterLoader", "mopub: no activity, skip load");
            return;
        }

        // Reached only when the previous interstitial is not ready, so it is destroyed before
        // being replaced.
        if (ad != null) {
            ad.destroy();
        }
        ad = new MoPubInterstitial(activity, adUnitId);
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Logger.i("MopubInterLoader", "mopub: loaded " + adUnitId);
                // The listener may be null or set after load(), so each call is guarded.
                if (listener != null) listener.onLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Logger.i("MopubInterLoader", "mopub: failed to load " + adUnitId + ": " + errorCode);
                interstitial.destroy();
                // Only the current interstitial is cleared; a late callback from one already
                // replaced leaves the newer one in place.
                if (ad == interstitial) ad = null;
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Logger.i("MopubInterLoader", "mopub: shown");
                if (listener != null) listener.onShown();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Logger.i("MopubInterLoader", "mopub: click");
                StatisticManager.reportClickIntMopub(context, placement);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Logger.i("MopubInterLoader", "mopub: dismissed");
                interstitial.destroy();
                if (ad == interstitial) ad = null;
                if (listener != null) listener.onClosed();
            }
        });
        ad.load();
    }

    public boolean show() {
        // Returns false with no ready ad; otherwise it returns the result of MoPub's show().
        return isLoaded() && ad.show();
    }

    public void setListener(MopubInterListener listener) {
        this.listener = listener;
    }

    public interface MopubInterListener {
        void onLoaded();

        void onShown();

        void onClosed();
    }
}
