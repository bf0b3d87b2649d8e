// Stand-in for the Google Mobile Ads (AdMob) SDK: the shared loading of the banner and express
// views, which fill themselves with a plain text naming the network and the ad unit.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

final class AdViews {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void load(final FrameLayout view, final String kind, final String adUnitId,
                     final AdSize size, final AdListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                view.removeAllViews();
                TextView text = new TextView(view.getContext());
                text.setText("AdMob " + kind + " ad, unit " + adUnitId);
                text.setGravity(Gravity.CENTER);
                int height = size == null ? FrameLayout.LayoutParams.WRAP_CONTENT
                        : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.height,
                        view.getResources().getDisplayMetrics());
                view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                if (listener != null) {
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }
}
