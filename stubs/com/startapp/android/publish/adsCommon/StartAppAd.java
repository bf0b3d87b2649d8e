// Stand-in for the StartApp SDK: an interstitial that always loads, and on show reports displayed
// then hidden, each on the main looper.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public StartAppAd(Context context) {
    }

    /**
     * Only logs, while the real call turns off the splash ad.
     */
    public static void disableSplash() {
        Log.d("StartAppAd", "disableSplash");
    }

    public void loadAd(final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(String adTag, final AdDisplayListener listener) {
        if (!ready) return false;
        ready = false;
        Log.d("StartAppAd", "show StartApp ad " + adTag);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Displayed and hidden follow at once, with no screen shown.
                listener.adDisplayed(StartAppAd.this);
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }
}
