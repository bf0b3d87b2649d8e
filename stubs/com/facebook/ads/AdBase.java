// Stand-in for the Facebook Audience Network SDK: what its interstitial and native ads share, a
// load that always succeeds, on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdBase implements Ad {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    AdListener listener;
    boolean loaded;

    AdBase(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded(AdBase.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
