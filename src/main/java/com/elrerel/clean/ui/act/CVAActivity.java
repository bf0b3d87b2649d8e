/*
 * Shows a full-screen native ad from the splash_native slot and closes itself after a countdown.
 * onCreate binds the AdResult the slot returns at once, choosing the path by its type. It then
 * starts skipRunnable on a main-looper Handler that ticks once a second. From 3 seconds left, the
 * skip view shows the count. A click on it, or the count reaching zero, finishes the activity.
 * onDestroy removes pending ticks and releases the slot.
 */
package com.elrerel.clean.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.holder.FacebookAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.WemobAdCardHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.ads.NativeModel.NativeAdCallback;

public class CVAActivity extends BActivity {
    private FacebookAdCardHolder nativeHolder;
    private AdResult adHolder;
    private TextView skipAdView;
    /**
     * Each run either finishes at zero or decrements and reposts itself. Starting from 5, ticks at
     * 1 to 5 seconds bring the count to 0, showing 3, 2, 1 and 0 along the way. The sixth tick,
     * about six seconds after onCreate, finishes the activity.
     */
    private Runnable skipRunnable = new Runnable() {
        public void run() {
            if (CVAActivity.this.skipTime == 0) {
                CVAActivity.this.finish();
            } else {
                --CVAActivity.this.skipTime;
                if (CVAActivity.this.skipTime <= 3) {
                    CVAActivity.this.skipAdView.setVisibility(View.VISIBLE);
                    CVAActivity.this.skipAdView.setText(CVAActivity.this.buildSkipText());
                }

                CVAActivity.this.scheduleSkipCountdown();
                Logger.log("CVAActivity", "mSkipTime = " + CVAActivity.this.skipTime);
            }

        }
    };
    /**
     * Seconds left in the countdown; only skipRunnable changes it.
     */
    private int skipTime = 5;
    private Handler skipHandler = new Handler(Looper.getMainLooper());

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.a_cover_full_ads);
        View rootView = this.findViewById(R.id.root_view);
        this.nativeHolder = new FacebookAdCardHolder(rootView);
        // The "splash_native" slot is released in onDestroy.
        // The callback is empty, so only an ad already available when this screen opens is shown.
        adHolder = NativeModel.getInstance("splash_native").getNativeAd(new NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult ad) {
            }
        });
        if (adHolder != null) {
            // Types other than "fb" and "wemob" leave the layout unbound, but the countdown still
            // runs.
            if (adHolder.type.equals("fb")) {
                this.bindNativeAd(this.nativeHolder, this.adHolder);
            } else if (adHolder.type.equals("wemob")) {
                CardBinder.bindWemobNativeCard(adHolder, new WemobAdCardHolder(rootView));
            }

        }

        this.skipAdView = (TextView) this.findViewById(R.id.skip_ad);

        skipAdView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The pending tick is removed before finishing so the countdown cannot call finish
                // again.
                CVAActivity.this.skipHandler.removeCallbacks(CVAActivity.this.skipRunnable);
                CVAActivity.this.finish();
            }
        });
        this.scheduleSkipCountdown();
    }

    protected void onDestroy() {
        // Ticks are removed first so no run touches the views after destruction.
        this.skipHandler.removeCallbacks(this.skipRunnable);
        NativeModel.releaseInstance("splash_native");

        super.onDestroy();
    }

    /**
     * Fills the holder only when result holds a loaded ad of this type. Only the action button is
     * registered for clicks; the ctr is logged but not checked.
     */
    private void bindNativeAd(FacebookAdCardHolder holder, AdResult result) {
        NativeAd facebookAd = null;
        if (result.ad instanceof NativeAd) {
            facebookAd = (NativeAd) result.ad;
        }

        if (facebookAd != null && facebookAd.isAdLoaded()) {
            NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), holder.icon);
            holder.mediaCover.setNativeAd(facebookAd);
            AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), facebookAd, true);
            holder.adChoicesContainer.addView(adChoicesView, 0);
            holder.title.setText(facebookAd.getAdTitle());
            holder.subtitle.setText(facebookAd.getAdSubtitle());
            holder.detail.setText(facebookAd.getAdBody());
            holder.actionButton.setText(facebookAd.getAdCallToAction());
            Logger.log("CVAActivity", "nativeHolder.ctr :" + result.ctr);
            facebookAd.registerViewForInteraction(holder.actionButton);
        }

    }

    private void scheduleSkipCountdown() {
        if (this.skipHandler != null) {
            // Each call posts one tick one second ahead, so there is one pending tick at a time.
            this.skipHandler.postDelayed(this.skipRunnable, 1000L);
        }

    }

    /**
     * Formats skip_ad_text with the current count and styles one character where that count first
     * appears, for example the 3 in the three-second text. If the count is not found, the text
     * stays plain.
     */
    private SpannableStringBuilder buildSkipText() {
        TextAppearanceSpan span = new TextAppearanceSpan(this, R.style.SkipAdStyle);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(this.getResources().getString(R.string.skip_ad_text, this.skipTime));
        int digitIndex = builder.toString().indexOf(String.valueOf(this.skipTime));
        if (digitIndex >= 0) {
            builder.setSpan(span, digitIndex, digitIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
