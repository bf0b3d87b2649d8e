// Stand-in for the Alta SDK (com.mobi.sdk): an interstitial that always loads, and on show
// reports showed then dismissed, each on the main looper.
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoaded(new AD(), "Alta " + placementId);
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onShowed();
                listener.onDismissed();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
