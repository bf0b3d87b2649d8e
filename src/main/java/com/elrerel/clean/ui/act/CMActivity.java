/*
 * Shows a charge report screen with a spinning icon, charging status texts and a native ad.
 * onCreate starts the icon animation and preloads the chargeMonitorNative slot. It then calls
 * loadAd, wires the setting and close buttons and fills the texts through updateChargeInfo.
 * updateChargeInfo mixes BatteryStatusMonitor's live state with the percents and times stored in
 * AppSettings. loadAd places an ad that getNativeAd returns at once, and places one again when the
 * callback delivers it, choosing a binding path by the ad's type string. onDestroy releases the
 * slot and the AdResult held last.
 */
package com.elrerel.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.holder.NativeAdCardHolder;
import com.elrerel.clean.ui.view.widgets.AspectRatioImageView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.ads.NativeModel.NativeAdCallback;
import com.elrerel.utils.stats.StatisticManager;
import com.wemob.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class CMActivity extends BActivity {

    private RelativeLayout adContainer;
    private TextView chargeStatus;
    private TextView chargeStatusSum;
    private TextView chargeSumData;
    private TextView chargeTime;
    private TextView chargeTotal;
    /**
     * This holds the AdResult from getNativeAd and is overwritten by the one delivered to the
     * callback. onDestroy releases whichever is held then.
     */
    private AdResult adHolder;

    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            CMActivity.this.updateChargeInfo();
        }
    };
    private LayoutInflater inflater;
    /**
     * The animation's end listener sets this back to null once the rotations finish.
     */
    private ObjectAnimator iconAnimator;
    private ImageView monitorIcon;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_charge_monitor);
        this.inflater = LayoutInflater.from(this);
        this.adContainer = (RelativeLayout) this.findViewById(R.id.ad_container);
        this.monitorIcon = (ImageView) this.findViewById(R.id.monitor_icon);
        // monitorIcon is looked up first because startIconAnimation does nothing when it is null.
        this.startIconAnimation();
        StatisticManager.reportChargeMonitorEnter(this.getApplicationContext());
        boolean eligible = RegionEligibility.isEligible(this);
        // The slot is preloaded with the region flag before loadAd asks the same slot for an ad.
        NativeModel.getInstanceFor(this, NativeModel.chargeMonitorNative).loadNativeWithSizeAndFlag(this, eligible, AdSize.e);
        this.loadAd();
        this.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens HMActivity on its Setting page and then closes this screen.
                Intent intent = new Intent(CMActivity.this, HMActivity.class);
                intent.putExtra("intent_goto", "Setting");
                intent.putExtra("entry_point", "ChargeMonitor");
                // FLAG_ACTIVITY_SINGLE_TOP reuses HMActivity if it is already on top.
                // The "Setting" and "ChargeMonitor" extras are passed along to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                CMActivity.this.startActivity(intent);
                // The isFinishing check keeps a repeated tap from calling finish a second time.
                if (!CMActivity.this.isFinishing()) {
                    CMActivity.this.finish();
                }

            }
        });
        this.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!CMActivity.this.isFinishing()) {
                    CMActivity.this.finish();
                }

            }
        });
        // These views must be found before updateChargeInfo writes to them on the last line.
        this.chargeStatus = (TextView) this.findViewById(R.id.charge_status);
        this.chargeStatusSum = (TextView) this.findViewById(R.id.charge_status_sum);
        this.chargeSumData = (TextView) this.findViewById(R.id.charge_sum_data);
        this.chargeTime = (TextView) this.findViewById(R.id.charge_time);
        this.chargeTotal = (TextView) this.findViewById(R.id.charge_total);
        this.updateChargeInfo();
    }

    private void updateChargeInfo() {
        // When no BatteryStatusMonitor instance exists, nothing is updated and the texts keep
        // their layout values.
        final BatteryStatusMonitor monitor = BatteryStatusMonitor.getInstance();
        if (monitor != null) {
            AppSettings settings = new AppSettings(this);
            int startPercent = settings.getBatteryStartPercent();
            int endPercent = settings.getBatteryEndPercent();
            long startTime = settings.getChargingStartTime();
            long endTime = settings.getChargingEndTime();
            // start of the displayed charging duration; stays the "charged ok" time when fully charged and unplugged
            long rangeStart = settings.getChargingOkTime();
            // The start time is formatted here, before the branches. If the full-charge branch
            // then moves startTime to the ok time, this text still shows the stored start.
            StringBuffer timeText = new StringBuffer(PermissionChecker.formatTime(startTime)).append("-");
            // While plugged in, the end values become the live percent and the current time. Below
            // 100 the status reads charging. At 100 or more it reads over_charge, and the duration
            // starts from the stored ok time.
            if (monitor.isPlugged()) {
                endPercent = monitor.getPercent();
                endTime = System.currentTimeMillis();
                if (endPercent < 100) {
                    this.chargeStatus.setText(this.getString(R.string.charging));
                    this.chargeStatusSum.setText(this.getString(R.string.charging));
                } else {
                    this.chargeStatus.setText(this.getString(R.string.over_charge));
                    this.chargeStatusSum.setText(this.getString(R.string.over_charge));
                    startTime = rangeStart;
                }

                // rangeStart equals startTime after both plugged branches, and in the full branch
                // that value is the ok time.
                rangeStart = startTime;
            } else if (endPercent < 100) {
                this.chargeStatus.setText(this.getString(R.string.device_status_good));
                this.chargeStatusSum.setText(this.getString(R.string.charging));
                rangeStart = startTime;
            } else {
                // When unplugged at 100 or more, rangeStart keeps the ok time read before the
                // branches.
                this.chargeStatus.setText(this.getString(R.string.over_charge));
                this.chargeStatusSum.setText(this.getString(R.string.over_charge));
            }

            Logger.log("CMActivity", "-----endPercent" + endPercent + "  startPercent:" + startPercent + "  ");
            // The duration uses rangeStart, while the time span below pairs the start captured
            // before the branches with endTime.
            this.chargeSumData.setText(PermissionChecker.formatTimeRange(rangeStart, endTime));
            this.chargeTime.setText(timeText.append(PermissionChecker.formatTime(endTime)).toString());
            // The total is endPercent minus startPercent. For example, a stored start of 40 with a
            // live 85 shows "45%".
            this.chargeTotal.setText((new StringBuffer(String.valueOf(endPercent - startPercent))).append("%").toString());
        }
    }

    private void startIconAnimation() {
        if (this.monitorIcon != null) {
            // The icon turns from 0 to 360 degrees every 500 ms. A repeat count of 3 gives four
            // turns, two seconds in all, at constant speed.
            this.iconAnimator = ObjectAnimator.ofFloat(this.monitorIcon, "rotation", new float[]{0.0F, 360.0F});
            this.iconAnimator.setDuration(500L);
            this.iconAnimator.setRepeatCount(3);
            this.iconAnimator.setInterpolator(new LinearInterpolator());
            this.iconAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    CMActivity.this.iconAnimator = null;
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }
            });
            this.iconAnimator.start();
        }
    }

    public void finish() {
        super.finish();
        // This is called right after super.finish so the transition applies to this exit.
        this.overridePendingTransition(-1, -1);
        Logger.log("CMActivity", "finish() ........................");
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the slot preloaded in onCreate, then the AdResult held last, if any.
        NativeModel.releaseInstanceFor(this, NativeModel.chargeMonitorNative);
        if (this.adHolder != null) {
            this.adHolder.release();
        }

    }

    /**
     * Places an ad through two paths that use the same type dispatch. One path handles an AdResult
     * that getNativeAd returns at once; the other handles one delivered later to the callback.
     * Type "fb" binds onto the first child already in adContainer. Types "admob", "adx" and
     * "admob_banner" add the ad object itself as a view. Types "appnext" and "wemob" inflate a
     * layout and bind it. Any other type adds nothing, but the container is still made visible.
     */
    private void loadAd() {

        adHolder = NativeModel.getInstanceFor(this, NativeModel.chargeMonitorNative).getNativeAd(new NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult ad) {
                adHolder = ad;
                View firstChild = null;
                // A null ad, or an activity that is closing, leaves the container untouched.
                if (adHolder != null && !isFinishing()) {
                    View adView;
                    if (adHolder.type.equals("fb")) {
                        if (adContainer.getChildCount() > 0) {
                            firstChild = adContainer.getChildAt(0);
                        }

                        if (firstChild != null) {
                            firstChild.setVisibility(View.VISIBLE);
                            CMActivity.this.bindFacebookNativeCard(firstChild, adHolder);
                            // In the callback path the bound "fb" card is removed and re-added as
                            // the only child, which also clears any views added earlier.
                            adContainer.removeAllViews();
                            adContainer.addView(firstChild);
                        }
                    } else if (!adHolder.type.equals("admob") && !adHolder.type.equals("adx")) {
                        if (adHolder.type.equals("admob_banner")) {
                            adView = (View) adHolder.ad;
                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and rule
                            // 13 is CENTER_IN_PARENT. Every ad view here is laid out this way.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                            params.addRule(13);
                            adContainer.addView(adView, params);
                        } else if (adHolder.type.equals("appnext")) {
                            adView = CardBinder.bindAppnextNativeCard(adHolder, new NativeAdCardHolder(CMActivity.this.inflater.inflate(R.layout.appnext_ad_small, null)));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                            params.addRule(13);
                            adContainer.addView(adView, params);
                        } else if (adHolder.type.equals("wemob")) {
                            adView = CMActivity.this.inflater.inflate(R.layout.v_chargemonitor_native_ad_medium, null);
                            // bindWemobNativeAd always returns the same card it was given, whether
                            // or not it could bind the ad.
                            View boundView = bindWemobNativeAd(adHolder, adView);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                            params.addRule(13);
                            adContainer.addView(boundView, params);
                        }
                    } else {
                        adView = (View) adHolder.ad;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                        params.addRule(13);
                        adContainer.addView(adView, params);
                    }

                    Logger.log("CMActivity", "fb ad loaded!");
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // This handles an ad returned at once. Unlike the callback, it binds the "fb" card in
        // place without clearing the container.
        View firstChild = null;
        View adView;
        if (adHolder != null && !this.isFinishing()) {
            if (adHolder.type.equals("fb")) {
                if (this.adContainer.getChildCount() > 0) {
                    firstChild = this.adContainer.getChildAt(0);
                }

                if (firstChild != null) {
                    firstChild.setVisibility(View.VISIBLE);
                    this.bindFacebookNativeCard(firstChild, adHolder);
                }
            } else if (!this.adHolder.type.equals("admob") && !this.adHolder.type.equals("adx")) {
                if (this.adHolder.type.equals("admob_banner")) {
                    adView = (View) this.adHolder.ad;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                    params.addRule(13);
                    this.adContainer.addView(adView, params);
                } else if (this.adHolder.type.equals("appnext")) {
                    adView = CardBinder.bindAppnextNativeCard(this.adHolder, new NativeAdCardHolder(this.inflater.inflate(R.layout.appnext_ad_small, null)));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                    params.addRule(13);
                    this.adContainer.addView(adView, params);
                } else if (this.adHolder.type.equals("wemob")) {
                    adView = this.inflater.inflate(R.layout.v_chargemonitor_native_ad_medium, null);
                    View boundView = this.bindWemobNativeAd(this.adHolder, adView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                    params.addRule(13);
                    this.adContainer.addView(boundView, params);
                }
            } else {
                adView = (View) this.adHolder.ad;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                params.addRule(13);
                this.adContainer.addView(adView, params);
            }

            this.adContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills card from result only when result holds an ad of this type; otherwise the card is
     * returned unchanged. A valid ctr makes the whole card and five of its views clickable,
     * otherwise only the action button. Each successful binding reports one impression.
     */
    private View bindWemobNativeAd(AdResult result, View card) {
        Logger.log("CMActivity", "bindWemobNativeCard()...");
        AspectRatioImageView cover = (AspectRatioImageView) card.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) card.findViewById(R.id.icon);
        TextView title = (TextView) card.findViewById(R.id.title);
        AppCompatButton actionButton = (AppCompatButton) card.findViewById(R.id.action_btn);
        TextView detail = (TextView) card.findViewById(R.id.detail);
        NativeAd wemobAd = null;
        if (result != null && result.ad instanceof NativeAd) {
            wemobAd = (NativeAd) result.ad;
        }

        if (wemobAd != null) {
            Logger.log("CMActivity", "bindAd... show native");
            card.setVisibility(View.VISIBLE);
            title.setText(wemobAd.getAdTitle());
            detail.setText(wemobAd.getAdBody());
            actionButton.setText(R.string.call_to_action_install);
            cover.setVisibility(View.VISIBLE);

            try {
                // Any exception from parsing the URLs or loading with Glide is swallowed, so the
                // click wiring and the impression report below still run.
                Glide.with(this).load(Uri.parse(wemobAd.getCoverUrl())).into(cover);
                Glide.with(this).load(Uri.parse(wemobAd.getIconUrl()))
                        .into((ImageView) icon);
            } catch (Exception e) {
                // image loading failures are ignored
            }

            if (AdUtils.isValidCtr(result.ctr) && card != null) {
                ArrayList clickableViews = new ArrayList();
                clickableViews.add(title);
                clickableViews.add(cover);
                clickableViews.add(icon);
                clickableViews.add(detail);
                clickableViews.add(actionButton);
                wemobAd.registerViewForInteraction(card, clickableViews);
            } else {
                wemobAd.registerViewForInteraction(actionButton);
            }

            StatisticManager.reportWemobNativeImpression(this, "native1");
        }

        return card;
    }

    /**
     * Binds only when result holds a loaded ad of this type; otherwise the card, including its
     * visibility, is left as it was. With a valid ctr the icon and action button are registered on
     * the card, else only the action button. The card is made visible last.
     */
    private void bindFacebookNativeCard(View card, AdResult result) {

        com.facebook.ads.NativeAd facebookAd = null;
        if (result.ad instanceof com.facebook.ads.NativeAd) {
            facebookAd = (com.facebook.ads.NativeAd) result.ad;
        }

        if (facebookAd != null && facebookAd.isAdLoaded()) {
            AspectRatioImageView cover = (AspectRatioImageView) card.findViewById(R.id.coverImage);
            ImageView icon = (ImageView) card.findViewById(R.id.icon);
            TextView title = (TextView) card.findViewById(R.id.title);
            AppCompatButton actionButton = (AppCompatButton) card.findViewById(R.id.action_btn);

            RelativeLayout adChoiceContainer = (RelativeLayout) card.findViewById(R.id.ad_choice_container);
            TextView detail = (TextView) card.findViewById(R.id.detail);
            //set ad icon
            com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), icon);

            //set ad cover
            com.facebook.ads.NativeAd.Image coverImage = facebookAd.getAdCoverImage();
            try {
                Glide.with(this)
                        .load(coverImage.getUrl())
                        .centerCrop()
                        .into(cover);
            } catch (Exception e) {
                // image loading failures are ignored
            }

            //set ad choice view
            AdChoicesView adChoicesView = new AdChoicesView(this, facebookAd, true);
            // Index 0 places the choices view before any children that adChoiceContainer already
            // has.
            adChoiceContainer.addView(adChoicesView, 0);

            title.setText(facebookAd.getAdTitle());
            detail.setText(facebookAd.getAdSubtitle());
            actionButton.setText(facebookAd.getAdCallToAction());
            boolean isCtrValid = AdUtils.isValidCtr(result.ctr);
            // The ctr check is reported on every binding, before the clicks are registered.
            StatisticManager.reportFastBoostNative(isCtrValid);
            if (isCtrValid && card != null) {
                List<View> clickable = new ArrayList<View>();
                clickable.add(icon);
                clickable.add(actionButton);
                facebookAd.registerViewForInteraction(card, clickable);
            } else {
                facebookAd.registerViewForInteraction(actionButton);
            }
            card.setVisibility(View.VISIBLE);
        }

    }
}
