/*
 * Shows a lock screen while the device charges: a clock, the battery percent, three charging-stage
 * indicators with two dot bars, an estimated-time label and a native ad. A one-second Timer
 * started in onResume posts tickRunnable to a main-thread handler. Each tick refreshes the clock
 * and charge state, and it may reload the ad when the remote reload settings allow. loadAd gets an
 * ad from NativeModel and puts that network's view into adContainer. It keeps the previous ad in
 * replacedHolder until a new one is shown, then releases it. The fragment is registered on
 * EventBus from onCreate to onDestroy, and a HideSmartLockEvent finishes the host activity.
 */
package com.elrerel.clean.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.mopub.nativeads.NativeAd;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.event.HideSmartLockEvent;
import com.elrerel.clean.event.TickleEvent;
import com.elrerel.clean.ui.dialog.DisableSmartLockDialog;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.holder.NativeAdCardHolder;
import com.elrerel.clean.ui.view.widgets.AspectRatioImageView;
import com.elrerel.clean.ui.view.widgets.BlinkImageView;
import com.elrerel.clean.ui.view.widgets.DotProgress;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.config.ChargeLockReloadConfigure;
import com.elrerel.utils.stats.StatisticManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View fields are filled in onCreateView, and the tick, the charge-state code and the ad callback
 * use them without null checks. They rely on the view existing while the timer runs, from onResume
 * to onPause.
 */
public class ChargingLockFragment extends Fragment {
    private final static String TAG = "CLFragment";

    /**
     * Builds the fragment with no arguments bundle; the fragment needs no arguments.
     */
    public static ChargingLockFragment newInstance() {
        return new ChargingLockFragment();
    }

    private TextView timeText, dateText, batteryTimeInfo, batteryLevelText;
    private View topBar;
    private FrameLayout adContainer;
    private Timer timer;
    private ShimmerTextView shimmerText;
    private Shimmer shimmerHelper;
    private BlinkImageView speedIndicator, continuousIndicator, trickleIndicator;
    private TextView speedText, continuousText, trickleText;
    /**
     * The ad that is shown or being awaited. loadAd sets it to null while a new load is requested,
     * until getNativeAd or the load callback supplies one.
     */
    private AdResult nativeHolder;
    /** The ad on screen while a reload waits for its successor; released once that one shows. */
    private AdResult replacedHolder;
    private DotProgress dotProgress1, dotProgress2;
    /**
     * Set by the tick when the reload interval has passed. It makes loadAd request a fresh load
     * even when the model already holds one, and loadAd clears it as soon as it starts that load.
     */
    private boolean reloadPending = false;
    /**
     * Counts reloads started by the tick. The check is reloadCount <= maxCount before the
     * increment, so maxCount 2 allows three reloads: at counts 0, 1 and 2.
     */
    private int reloadCount = 0;
    /**
     * Millisecond time of the last load request or ad arrival. Zero means unset, and the first
     * tick then seeds it.
     */
    private long lastLoadTime;
    /**
     * Bound to the main looper because the Timer fires on its own thread, while tickRunnable
     * changes views and must run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Reload the ad once the configured interval has passed, up to the configured count
            if (ChargeLockReloadConfigure.getCurrentConfigure().enable && reloadCount <= ChargeLockReloadConfigure.getCurrentConfigure().maxCount) {
                // loadAd only sets lastLoadTime when it starts a load, so if the model already had
                // an ad the reload interval is counted from the first tick.
                if (lastLoadTime == 0L) {
                    lastLoadTime = System.currentTimeMillis();
                }
                // With an interval of 30000 ms and a last load at time t, the first tick at or
                // after t+30000 reloads. loadAd resets lastLoadTime, so the next reload waits a
                // full interval again.
                if (System.currentTimeMillis() - lastLoadTime >= ChargeLockReloadConfigure.getCurrentConfigure().interval) {
                    reloadCount++;
                    reloadPending = true;
                    loadAd();
                }
            }

            // The formatters are built on every tick in the default locale. "H:mm" gives a 24-hour
            // time with no leading zero on the hour, for example 9:05.
            final SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm");
            final SimpleDateFormat sdfWeek = new SimpleDateFormat("EEE");
            final SimpleDateFormat sdfDay = new SimpleDateFormat("MM/dd");

            Date now = new Date();
            String time = sdfTime.format(now);
            String week = sdfWeek.format(now);
            String day = sdfDay.format(now);

            timeText.setText(time);
            // The weekday and the month/day go on two lines in one view.
            dateText.setText(week + "\n" + day);
            updateChargeState();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.f_charging_lock,
                container, false);
        timeText = (TextView) rootView.findViewById(R.id.time);
        dateText = (TextView) rootView.findViewById(R.id.date);
        topBar = rootView.findViewById(R.id.top_bar);
        adContainer = (FrameLayout) rootView.findViewById(R.id.native_ad_container);
        dotProgress1 = (DotProgress) rootView.findViewById(R.id.dot_progress_1);
        dotProgress2 = (DotProgress) rootView.findViewById(R.id.dot_progress_2);
        speedIndicator = (BlinkImageView) rootView.findViewById(R.id.speed_indicator);
        continuousIndicator = (BlinkImageView) rootView.findViewById(R.id.continuous_indicator);
        trickleIndicator = (BlinkImageView) rootView.findViewById(R.id.trickle_indicator);
        speedText = (TextView) rootView.findViewById(R.id.text_speed);
        continuousText = (TextView) rootView.findViewById(R.id.text_continuous);
        trickleText = (TextView) rootView.findViewById(R.id.text_trickle);
        batteryTimeInfo = (TextView) rootView.findViewById(R.id.battery_time_info);
        batteryLevelText = (TextView) rootView.findViewById(R.id.battery_level);
        shimmerText = (ShimmerTextView) rootView.findViewById(R.id.shimmer_text);
        // The shimmer runs left to right over 1.6 s with no delay, and onDestroy cancels it.
        shimmerHelper = new Shimmer();
        shimmerHelper.setDuration(1600L).setStartDelay(0L).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmerHelper.start(shimmerText);
        // The first ad request happens as soon as the views exist, before the first tick.
        loadAd();
        rootView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built on each click. Only the turn-off item does anything, and it
                // opens the confirm dialog.
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.action_turn_off) {
                            showDisableDialog();
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.smart_lock_menu);
                popupMenu.show();
            }
        });
        // Fills the battery views at once, so they are not empty until the first timer tick after
        // onResume.
        updateChargeState();
        return rootView;
    }

    /**
     * Starts a new load when needed, then takes an ad from the model in two ways. The value
     * getNativeAd returns is shown by the block at the end, and an ad delivered later through
     * onNativeAdLoaded is shown by the callback. Both paths end by releasing the replaced ad.
     */
    private void loadAd() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            NativeModel model = NativeModel.getInstanceFor(getActivity(), NativeModel.lockScreenNative);
            // A load starts when the model has no loaded native ad, or when the tick has asked for
            // a reload.
            if (model != null && (!model.hasLoadedNative() || reloadPending)) {
                reloadPending = false;
                // The ad on screen becomes replacedHolder and stays visible until its successor is
                // added. An older replaced ad is released first, so at most one is kept.
                if (nativeHolder != null) {
                    releaseReplacedHolder();
                    replacedHolder = nativeHolder;
                }
                // Clearing nativeHolder makes the getNativeAd call below run for the new load.
                nativeHolder = null;
                lastLoadTime = System.currentTimeMillis();
                // Passes the application context with the flag set to true.
                model.loadNativeWithFlag(getContext().getApplicationContext(), true);
            }
            if (nativeHolder == null) {
                // The returned value is stored, and the callback also stores and shows any ad it
                // delivers later.
                nativeHolder = model.getNativeAd(new NativeModel.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(AdResult holder) {
                        // Resets the reload clock to the moment the ad arrived, so the interval
                        // counts from arrival.
                        lastLoadTime = System.currentTimeMillis();
                        Logger.log(TAG, "onAdLoaded");
                        final Context context = getContext();
                        // getContext is null once the fragment is detached, and the late ad is
                        // then ignored.
                        if (context != null) {
                            nativeHolder = holder;
                            if (nativeHolder != null && !getActivity().isFinishing()) {
                                final LayoutInflater li = LayoutInflater
                                        .from(context);
                                View adView = li.inflate(
                                        R.layout.c_native_ad_medium_lock_screen,
                                        adContainer, false);
                                // The view is chosen by network. "fb" fills the inflated layout;
                                // admob, adx and admob_banner use adObject as the view; mopub
                                // creates and renders its own view; appnext binds a small card.
                                // Any other network leaves the inflated layout unfilled.
                                if (nativeHolder.network.equals("fb")) {
                                    bindFacebookAd(adView, nativeHolder);
                                } else if (nativeHolder.network.equals("admob")) {
                                    adView = (View) nativeHolder.adObject;
                                } else if (nativeHolder.network.equals("adx")) {
                                    adView = (View) nativeHolder.adObject;
                                } else if (nativeHolder.network.equals("admob_banner")) {
                                    adView = (View) nativeHolder.adObject;
                                } else if (nativeHolder.network.equals("mopub")) {
                                    NativeAd mNativeAd = (NativeAd) nativeHolder.adObject;
                                    adView = mNativeAd.createAdView(
                                            context,
                                            adContainer);
                                    mNativeAd.prepare(adView);
                                    mNativeAd.renderAdView(adView);
                                } else if (nativeHolder.network.equals("appnext")) {
                                    adView = CardBinder.bindAppnextNativeCard(nativeHolder,
                                            new NativeAdCardHolder(li.inflate(
                                                    R.layout.appnext_ad_small, null)));
                                }
                                // The container holds only the new ad view. The previous ad is
                                // released only after this, so the screen is not left without an
                                // ad.
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                releaseReplacedHolder();
                            }
                        }
                    }
                });
            }
        }
        Logger.log(TAG, "------------mNativeHolderFirst:" + nativeHolder);
        // Shows an ad that getNativeAd returned straight away, using the same network dispatch as
        // the callback.
        if (nativeHolder != null && getActivity() != null && !getActivity().isFinishing()) {
            final LayoutInflater li = LayoutInflater.from(getActivity());
            View adView = li.inflate(R.layout.c_native_ad_medium_lock_screen,
                        adContainer, false);
            if (nativeHolder.network.equals("fb")) {
                bindFacebookAd(adView, nativeHolder);
            } else if (nativeHolder.network.equals("admob")) {
                adView = (View) nativeHolder.adObject;
            } else if (nativeHolder.network.equals("admob_banner")) {
                adView = (View) nativeHolder.adObject;
            } else if (nativeHolder.network.equals("adx")) {
                adView = (View) nativeHolder.adObject;
            } else if (nativeHolder.network.equals("mopub")) {
                NativeAd mNativeAd = (NativeAd) nativeHolder.adObject;
                adView = mNativeAd.createAdView(
                            getContext(),
                            adContainer);
                mNativeAd.prepare(adView);
                mNativeAd.renderAdView(adView);
            } else if (nativeHolder.network.equals("appnext")) {
                adView = CardBinder.bindAppnextNativeCard(nativeHolder,
                            new NativeAdCardHolder(li.inflate(
                                    R.layout.appnext_ad_small, null)));
            }
            adContainer.removeAllViews();
            adContainer.addView(adView);
            releaseReplacedHolder();
        }
    }

    /**
     * Skips release when replacedHolder is the same object as nativeHolder, so the ad on screen is
     * never released here. The field is cleared in either case.
     */
    private void releaseReplacedHolder() {
        if (replacedHolder != null && replacedHolder != nativeHolder) {
            replacedHolder.release();
        }
        replacedHolder = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate pairs with unregister in onDestroy, so events arrive even while
        // the view is paused.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        shimmerHelper.cancel();
        // Releases the current ad and then any replaced one, so neither outlives the fragment.
        if (nativeHolder != null) {
            nativeHolder.release();
        }
        releaseReplacedHolder();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is made on every resume because a cancelled java.util.Timer cannot schedule
        // again. It ticks every 1000 ms, starting at once.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.post(tickRunnable);
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the timer and drops ticks already posted, so none run while the fragment is
        // paused.
        timer.cancel();
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * Fills the inflated layout only when adObject is a loaded Facebook NativeAd; otherwise the
     * view is left as inflated.
     */
    private void bindFacebookAd(final View adView, AdResult holder) {
        com.facebook.ads.NativeAd nativeAd = null;

        if (holder.adObject instanceof com.facebook.ads.NativeAd) {
            nativeAd = (com.facebook.ads.NativeAd) holder.adObject;
        }

        if (nativeAd != null && nativeAd.isAdLoaded()) {

            AspectRatioImageView cImage = (AspectRatioImageView) adView
                    .findViewById(R.id.coverImage);
            ImageView ivAppIcon = (ImageView) adView
                    .findViewById(R.id.icon);
            TextView tvTitle = (TextView) adView.findViewById(R.id.title);
            AppCompatButton tvCTA = (AppCompatButton) adView
                    .findViewById(R.id.action_btn);
            RelativeLayout adView_id_choices_icon = (RelativeLayout) adView
                    .findViewById(R.id.ad_choice_container);
            TextView tvDetail = (TextView) adView.findViewById(R.id.detail);

            com.facebook.ads.NativeAd.downloadAndDisplayImage(
                    nativeAd.getAdIcon(),
                    ivAppIcon);
            com.facebook.ads.NativeAd.Image adCoverImage = nativeAd
                    .getAdCoverImage();
            // A failed cover-image load is swallowed and leaves the cover empty, so the rest of
            // the ad is still bound.
            try {
                Glide.with(getContext()).load(adCoverImage.getUrl()).centerCrop()
                        .into(cImage);
            } catch (Exception e) {

            }
            AdChoicesView adChoicesView = new AdChoicesView(getContext(),
                    nativeAd, true);
            // The AdChoices view goes in at index 0 of its container.
            adView_id_choices_icon.addView(adChoicesView, 0);
            tvTitle.setText(nativeAd.getAdTitle());
            tvDetail.setText(nativeAd.getAdSubtitle());
            tvCTA.setText(nativeAd.getAdCallToAction());

            // AdUtils.isEnabled on the holder's extra is reported to statistics. It also picks the
            // clickable area: when true, the icon and call-to-action within the whole ad view;
            // when false, only the call-to-action button.
            boolean isEnable = AdUtils.isEnabled(holder.extra);
            StatisticManager.reportLockNative(isEnable);
            if (isEnable && adView != null) {
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(ivAppIcon);
                clickableViews.add(tvCTA);
                nativeAd.registerViewForInteraction(adView, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(tvCTA);
            }

            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a lock-screen show only when the fragment becomes visible to the user.
        if (isVisibleToUser) {
            Logger.log(TAG, "show Lock Screen");
            StatisticManager.reportLockScreenShow(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TickleEvent tickleEvent) {
        Logger.log(TAG, "onEvent UpdateTrickleTimeEvent");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSmartLockEvent hideEvent) {
        Logger.log(TAG, "onEvent HideSmartLock");
        Activity activity = getActivity();
        // Finishes the host activity unless it is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Picks one of four states from BatteryStatusMonitor: unplugged (indicators dimmed, standby
     * estimate), plugged below 80% (fast stage blinks), 80–99% (continuous stage blinks) and 100%
     * or more (trickle or complete). The dot bars are updated only while plugged.
     */
    private void updateChargeState() {
        if (getContext() != null) {
            BatteryStatusMonitor monitor = BatteryStatusMonitor.getInstance();
            int percent = monitor.getPercent();
            showBatteryPercent(percent);
            if (!monitor.isPlugged()) {
                speedIndicator.stopBlink();
                speedIndicator.restoreMinAlpha();
                continuousIndicator.stopBlink();
                continuousIndicator.restoreMinAlpha();
                trickleIndicator.stopBlink();
                trickleIndicator.restoreMinAlpha();
                dotProgress1.setStep(-1);
                dotProgress2.setStep(-1);
                speedText.setEnabled(false);
                continuousText.setEnabled(false);
                trickleText.setEnabled(false);

                // The unplugged estimate is in minutes, so 135 gives 2 h 15 min.
                int timeInMinutes = monitor.getEstimate();
                Logger.log(TAG, "timeInMinutes:" + timeInMinutes);
                int hours = timeInMinutes / 60;
                int minutes = timeInMinutes % 60;
                Logger.log(TAG, "hours:" + hours + ", minutes:" + minutes);

                showChargingLabel(getString(R.string.charging_label_standby), hours, minutes);
            } else {
                if (percent < 80) {
                    speedIndicator.startBlink();
                    continuousIndicator.restoreMinAlpha();
                    continuousIndicator.stopBlink();
                    trickleIndicator.restoreMinAlpha();
                    trickleIndicator.stopBlink();
                    speedText.setEnabled(true);
                    continuousText.setEnabled(false);
                    trickleText.setEnabled(false);

                    // The charging estimate is in seconds: 5000 gives 1 h and (5000 − 3600) / 60 =
                    // 23 min, and leftover seconds are dropped.
                    int timeInSeconds = monitor.getEstimatedTime();

                    int hours = timeInSeconds / 3600;
                    int minutes = (timeInSeconds - hours * 3600) / 60;

                    showChargingLabel(getString(R.string.charging_label_charging), hours, minutes);
                } else if (percent >= 80 && percent < 100) {
                    speedIndicator.stopBlink();
                    speedIndicator.setFullAlpha();
                    continuousIndicator.startBlink();
                    trickleIndicator.stopBlink();
                    trickleIndicator.restoreMinAlpha();
                    speedText.setEnabled(false);
                    continuousText.setEnabled(true);
                    trickleText.setEnabled(false);

                    int timeInSeconds = monitor.getEstimatedTime();

                    int hours = timeInSeconds / 3600;
                    int minutes = (timeInSeconds - hours * 3600) / 60;

                    showChargingLabel(getString(R.string.charging_label_charging), hours, minutes);
                } else {
                    // Zero remaining trickle seconds shows the complete label. Otherwise minutes
                    // are rounded to the nearest: 90 s gives (90 + 30) / 60 = 2, and 29 s gives 0.
                    final int remainingTickle = monitor.getRemainingTickleSeconds();
                    speedIndicator.stopBlink();
                    speedIndicator.setFullAlpha();
                    continuousIndicator.stopBlink();
                    continuousIndicator.setFullAlpha();
                    speedText.setEnabled(false);
                    continuousText.setEnabled(false);
                    if (remainingTickle == 0) {
                        trickleIndicator.stopBlink();
                        trickleIndicator.setFullAlpha();
                        trickleText.setEnabled(false);
                        showCompleteLabel(getString(R.string.charging_complete));
                    } else {
                        trickleIndicator.startBlink();
                        trickleText.setEnabled(true);
                        showChargingLabel(getString(R.string.charging_label_trickle), 0, (remainingTickle + 30) / 60);
                    }
                }
                updateDotProgress(percent);
            }
        }
    }

    /**
     * Below 80, dot bar 1 takes step 0, 1 or 2 for 0–26, 27–53 and 54–79, and bar 2 is cleared
     * with -1. From 80 up, bar 1 stays at 2 and bar 2 takes step 0, 1 or 2 for 80–86, 87–93 and 94
     * or more. A negative percent falls to step 2 of bar 1.
     */
    private void updateDotProgress(int percent) {
        if (percent < 80) {
            if (percent >= 0 && percent < 27) {
                dotProgress1.setStep(0);
            } else if (27 <= percent && percent < 54) {
                dotProgress1.setStep(1);
            } else {
                dotProgress1.setStep(2);
            }
            dotProgress2.setStep(-1);
        } else {
            dotProgress1.setStep(2);
            if (80 <= percent && percent < 87) {
                dotProgress2.setStep(0);
            } else if (87 <= percent && percent < 94) {
                dotProgress2.setStep(1);
            } else {
                dotProgress2.setStep(2);
            }
        }
    }

    /**
     * Replaces the time label with a single span in the complete style.
     */
    private void showCompleteLabel(final String text) {
        final TextAppearanceSpan textSpan = new TextAppearanceSpan(getContext(), R.style.ChargeCompleteStyle);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append(text);
        sb.setSpan(textSpan, start, sb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        batteryTimeInfo.setText(sb);
    }

    /**
     * Builds label, then hours with the h unit only when hour is above zero, then minutes with the
     * m unit every time. For hour 0 and minutes 5, only the label, "5" and the m unit appear.
     */
    private void showChargingLabel(final String label, int hour, int minutes) {
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        final TextAppearanceSpan textSpanMinuteSize16 = new TextAppearanceSpan(getContext(), R.style.ChargeStageLabelStyle);
        int start = sb.length();
        sb.append(label);
        sb.setSpan(textSpanMinuteSize16, start, sb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // A separate span object is used for each range because setting the same span again on a
        // Spannable moves it instead of adding it.
        final TextAppearanceSpan textSpanHourSize32 = new TextAppearanceSpan(getContext(), R.style.ChargeTimeStyle);
        final TextAppearanceSpan textSpanMinuteSize = new TextAppearanceSpan(getContext(), R.style.ChargeTimeStyle);


        if (hour > 0) {
            start = sb.length();
            sb.append(String.valueOf(hour));
            sb.setSpan(textSpanHourSize32, start, sb.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            final TextAppearanceSpan unitSpanHourSize16 = new TextAppearanceSpan(getContext(), R.style.ChargeUnitStyle);
            start = sb.length();
            sb.append(getResources().getString(R.string.notification_span_h));
            sb.setSpan(unitSpanHourSize16, start, sb.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        start = sb.length();
        sb.append(String.valueOf(minutes));
        sb.setSpan(textSpanMinuteSize, start, sb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        final TextAppearanceSpan unitSpanMinuteSize16 = new TextAppearanceSpan(getContext(), R.style.ChargeUnitStyle);
        start = sb.length();
        sb.append(getResources().getString(R.string.notification_span_m));
        sb.setSpan(unitSpanMinuteSize16, start, sb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        batteryTimeInfo.setText(sb);

    }

    /**
     * The number and the percent sign get separate styles; 57 becomes "57" in
     * ChargeBatteryPercentNum and "%" in ChargeBatteryPercent.
     */
    private void showBatteryPercent(final int batteryPercent) {
        final TextAppearanceSpan num = new TextAppearanceSpan(getContext(), R.style.ChargeBatteryPercentNum);
        final TextAppearanceSpan txt = new TextAppearanceSpan(getContext(), R.style.ChargeBatteryPercent);
        final SpannableStringBuilder sb = new SpannableStringBuilder();

        int start = sb.length();
        sb.append(String.valueOf(batteryPercent));
        sb.setSpan(num, start, sb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = sb.length();
        sb.append("%");
        sb.setSpan(txt, start, sb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        batteryLevelText.setText(sb);
    }

    private void showDisableDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog goes on the child fragment manager under the tag "disable_dialog", and
            // only while the activity is not finishing.
            FragmentManager fm = getChildFragmentManager();
            DisableSmartLockDialog dialogFragment = DisableSmartLockDialog.newInstance();
            dialogFragment.show(fm, "disable_dialog");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover the case where the view was torn down before onCreateView assigned
        // these fields.
        if (speedIndicator != null) speedIndicator.stopBlink();
        if (continuousIndicator != null) continuousIndicator.stopBlink();
        if (trickleIndicator != null) trickleIndicator.stopBlink();
    }
}
