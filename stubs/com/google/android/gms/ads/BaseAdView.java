// Stand-in for the Google Mobile Ads (AdMob) SDK: what the banner and express views share. A load
// fills the view, on the main looper, with a plain text naming the network and the ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class BaseAdView extends FrameLayout {
    private final String kind;
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    BaseAdView(Context context, String kind) {
        super(context);
        this.kind = kind;
    }

    /**
     * The size can be replaced here, while the real SDK throws if it is set a second time.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A missing size or unit id is tolerated here, while the real SDK throws.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("AdMob " + kind + " ad, unit " + adUnitId);
                text.setGravity(Gravity.CENTER);
                int height = adSize == null ? LayoutParams.WRAP_CONTENT
                        : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height,
                        getResources().getDisplayMetrics());
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (adListener != null) {
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
