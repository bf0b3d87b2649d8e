// Stand-in for the AppLovin SDK, obfuscated: g = AppLovinInterstitialAdDialog. a(b_2) =
// setAdClickListener, a(c) = setAdDisplayListener, a(a_2) = showAndRender, which reports
// displayed then hidden on the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.c.a_2;
import com.applovin.c.b_2;
import com.applovin.c.c;

public class g {
    private c displayListener;

    g() {
    }

    public void a(b_2 clickListener) {
        // nothing to click
    }

    public void a(c displayListener) {
        this.displayListener = displayListener;
    }

    public void a(final a_2 ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (displayListener == null) return;
                displayListener.adDisplayed(ad);
                displayListener.adHidden(ad);
            }
        });
    }
}
