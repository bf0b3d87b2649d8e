/*
 * Runs a one-tap boost screen and then shows how much memory it freed, alongside a native ad.
 * After the first pre-draw, the rocket and boost views scale in, then a bobbing rocket and a
 * looping star animation play while BoostEngine scans and boosts running apps. BoostEngine reports
 * back through MsgHandler on the main thread. The result appears only after two independent
 * events, a 6000 ms timer and the boost-finished message, and tryShowAd checks both flags each
 * time one arrives. The handler messages and revealMessage read the shared fields (runningApps,
 * totalMemory, the three flags), and the finished flag makes them ignore anything that arrives
 * after finish().
 */
package com.elrerel.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.dialog.DisableBoostDialog;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.holder.NativeAdCardHolder;
import com.elrerel.clean.ui.view.widgets.AspectRatioImageView;
import com.elrerel.clean.ui.view.widgets.StarCircleView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.config.AutoBoostConfigure;
import com.elrerel.utils.stats.StatisticManager;
import com.wemob.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePalApplication;

/**
 * One-tap boost screen: scans and boosts running apps, then shows the freed memory together with a native ad.
 */

public class OTBActivity extends BActivity {

    /**
     * Loops the star offset from 0 to the star view's measured height; it is cancelled when the
     * result is revealed and again in onDestroy.
     */
    private ValueAnimator starAnimator;
    private int screenWidth;
    private int screenHeight;
    /**
     * Filled one entry at a time by handler message 1 during the scan, then summed in
     * onGetFinished and handed to BoostEngine for the boost itself.
     */
    private List<RunningAppInfo> runningApps;
    /**
     * Sum of memSize over the recommended apps only, computed before the boost runs; it is scaled
     * by 1024 when shown.
     */
    private int totalMemory;
    /**
     * Set by the delayed timer message; together with boostFinished it gates tryShowAd.
     */
    private boolean minDurationReached;
    private boolean boostFinished;
    /**
     * Set in finish(); MsgHandler and revealMessage check it so that late timer, scan or boost
     * messages do nothing once the screen is closing.
     */
    private boolean finished;
    private View boostMessageContainer;
    private StarCircleView starView;
    /**
     * First holds the endless bobbing animation, then is replaced in revealMessage by a one-shot
     * fly-off animation; onDestroy cancels whichever is current.
     */
    private ObjectAnimator rocketAnimator;
    private RelativeLayout boostViewContainer;
    private TextView messageView;
    private LayoutInflater inflater;
    private RelativeLayout adContainer;
    private ImageView rocketView;
    private View translucentBackground;
    /**
     * Receives both the delayed minimum-duration message and all scanner and booster progress
     * messages, so every state change in this screen happens on the main thread.
     */
    private MsgHandler boostHandler;
    /**
     * Assigned either from getNativeAd's return value or later from its callback; destroyed in
     * onDestroy.
     */
    private AdResult nativeAd;
    /**
     * Either the intent's "entry_point" extra or "Shortcut"; it decides whether the more button is
     * shown and is included in the enter and result statistics.
     */
    private String entryPoint;
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_one_tap_boost);

        inflater = LayoutInflater.from(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        contentView = findViewById(android.R.id.content);
        // Deferring the entry animation to the first pre-draw means views are measured by then,
        // which startBoostAnimation relies on for the star height. The listener removes itself so
        // the animation starts once, and returning true lets that frame draw.
        contentView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        contentView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        startEntryAnimation();
                        return true;
                    }
                });
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        messageView = (TextView) findViewById(R.id.message);
        translucentBackground = findViewById(R.id.translucent_background);
        rocketView = (ImageView) findViewById(R.id.boost_rocket);
        boostViewContainer = (RelativeLayout) findViewById(R.id.boost_view_container);
        boostMessageContainer = findViewById(R.id.boost_message_container);
        // Stays invisible until the reveal animation starts. The empty click listener makes the
        // container clickable, so taps on it are consumed rather than reaching views behind it.
        boostMessageContainer.setVisibility(View.INVISIBLE);
        boostMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        starView = (StarCircleView) findViewById(R.id.boost_star);
        starView.setVisibility(View.INVISIBLE);

        // Starts loading the ad now so one may be ready when the result shows; tryShowAd later
        // asks the same NativeModel instance key for it.
        boolean inEU = RegionEligibility.isEligible(this);
        NativeModel.getInstanceFor(this, NativeModel.fastBoostNative).loadNativeWithSizeAndFlag(this, inEU, AdSize.e);

        boostHandler = new MsgHandler(this);
        // minimum boost duration
        boostHandler.sendMessageDelayed(boostHandler.obtainMessage(1000), 6000L);

        // No handler message can arrive before these resets: the timer is 6000 ms away, and
        // scanning starts only after the entry animation ends.
        minDurationReached = false;
        boostFinished = false;
        finished = false;
        if (runningApps == null)
            runningApps = new ArrayList<RunningAppInfo>();

        final AppSettings appSettings = new AppSettings(LitePalApplication.getContext());
        appSettings.updateLastBoostTime();
        CleanProgressColor.getInstance().startColorAnimation();

        //统计进入次数
        Intent intent = getIntent();
        // An explicit entry point comes from the launching intent; without one, the launch is
        // treated as coming from the shortcut.
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportEnterFastBoost(this, entryPoint);
        } else {
            entryPoint = "Shortcut";
            StatisticManager.reportEnterFastBoost(this, entryPoint);
            // 手动加速
            if (appSettings.isAutoBoostTrigger()) {
                StatisticManager.reportAutoBoostEvent("FBA Postpone");
                long delta = AutoBoostConfigure.getCurrentConfigure().interval / 2;
                appSettings.setLastAutoBoostTime(System.currentTimeMillis() - delta);
                appSettings.setAutoBoostTrigger(false);
            }
        }

        // Shortcut launches hide the more button; other launches get a popup menu whose turn-off
        // item opens the disable-boost dialog.
        if (entryPoint.equals("Shortcut")) {
            findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu pop = new PopupMenu(OTBActivity.this, v);
                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_turn_off:
                                    showDisableBoostDialog();
                                    break;
                            }

                            return false;
                        }
                    });
                    pop.inflate(R.menu.smart_lock_menu);
                    pop.show();
                }
            });
        }
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check keeps repeated taps from calling finish() again.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    /**
     * Does nothing once the activity is finishing; otherwise it shows the dialog through the
     * support fragment manager under the tag "disable_dialog".
     */
    private void showDisableBoostDialog() {

        if (isFinishing()) {
            return;
        }

        FragmentManager fgManager = getSupportFragmentManager();
        DisableBoostDialog disableBoostDialog = DisableBoostDialog.newInstance();
        disableBoostDialog.show(fgManager, "disable_dialog");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        // Set after super.finish() so that every later handler message and reveal request is
        // ignored.
        finished = true;
        Logger.log("OTBActivity", "finish() ........................");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the preloaded ad model, stops both looping animators so they no longer drive
        // views, and destroys any ad that was shown.
        NativeModel.releaseInstanceFor(this, NativeModel.fastBoostNative);
        if (rocketAnimator != null) {
            rocketAnimator.cancel();
        }
        if (starAnimator != null) {
            starAnimator.cancel();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Scales the rocket and its container 0.6 → 1.15 → 1.0 over 400 ms with deceleration, an
     * overshoot then settle. Only its end starts startBoostAnimation, so scanning begins after
     * this entry animation.
     */
    private void startEntryAnimation() {
        ValueAnimator va = ValueAnimator.ofFloat(0.6f, 1.15f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator va) {
                float value = (Float) va.getAnimatedValue();
                Logger.log("OTBActivity", "onAnimationUpdate:" + value);
                rocketView.setScaleX(value);
                rocketView.setScaleY(value);
                boostViewContainer.setScaleX(value);
                boostViewContainer.setScaleY(value);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startBoostAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(400);
        va.start();
    }

    private void startBoostAnimation() {
        // Bobs the rocket 0 → 20 → 0 px every 1000 ms until revealMessage replaces it.
        rocketAnimator = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_Y, 0, 20, 0);
        rocketAnimator.setDuration(1000);
        rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rocketAnimator.start();

        LinearInterpolator li = new LinearInterpolator();
        starView.setVisibility(View.VISIBLE);
        // The range depends on the star view being measured, which the pre-draw deferral
        // guarantees; each 600 ms cycle passes the negated and the plain value to updateOffset.
        starAnimator = ValueAnimator.ofFloat(0, starView.getMeasuredHeight());
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator va) {
                float value = (Float) va.getAnimatedValue();
                starView.updateOffset(-value, value);
            }
        });
        starAnimator.setInterpolator(li);
        starAnimator.setDuration(600);
        starAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starAnimator.start();
        // scan running apps
        BoostEngine.AppScanner.scan(boostHandler);
    }

    private void onGetStarted() {

    }

    /**
     * Adds up memSize only for apps flagged recommended, then boosts the whole list. Example: apps
     * of 100,000 (recommended), 50,000 (recommended) and 80,000 (not) give totalMemory 150,000.
     * The booster then reports through messages 3, 4 and 5.
     */
    private void onGetFinished() {
        totalMemory = 0;
        Iterator<RunningAppInfo> iterator = runningApps.iterator();
        RunningAppInfo appInfo;
        while (iterator.hasNext()) {
            appInfo = iterator.next();
            if (appInfo.recommend)
                totalMemory += appInfo.memSize;
        }

        // 执行加速操作
        BoostEngine.AppScanner.boost(runningApps, boostHandler);
    }

    /**
     * Called once per handler message 1 while the scan runs.
     */
    private void addApp(RunningAppInfo app) {
        runningApps.add(app);
    }

    private void onBoostStart() {

    }

    /**
     * Called from both the timer message and the boost-finished message, and does its work only on
     * whichever of them arrives second, when both flags are true.
     */
    private void tryShowAd() {

        if (!minDurationReached || !boostFinished) {
            return;
        }

        StatisticManager.reportFastBoostResult(this, entryPoint);

        // From this point, a tap on the translucent background closes the screen.
        translucentBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("OTBActivity", "click translucentBgView!");
                finish();
            }
        });

        // If an ad is ready now, it is returned and bound below. If not, the else branch reveals
        // the result at once, and this callback only swaps a late ad into adContainer without
        // calling revealMessage.
        nativeAd = NativeModel.getInstanceFor(this, NativeModel.fastBoostNative)
                .getNativeAd(new NativeModel.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(AdResult result) {
                        nativeAd = result;
                        if (nativeAd != null && !isFinishing()) {
                            View adView = LayoutInflater.from(OTBActivity.this).inflate(R.layout.c_native_ad_medium_lock_screen, adContainer, false);
                            // The ad type picks the binding. fb and wemob fill the inflated
                            // layout, admob, adx and admob_banner use the network's own view
                            // object, and appnext builds its own card. An unknown type leaves the
                            // inflated layout unfilled.
                            if (nativeAd.type.equals("fb")) {
                                //fb ad
                                bindFacebookAd(adView, nativeAd);
                            } else if (nativeAd.type.equals("admob") || nativeAd.type.equals("adx")) {
                                //admob ad
                                adView = (View) nativeAd.ad;
                            } else if (nativeAd.type.equals("admob_banner")) {
                                //admob_banner ad
                                adView = (View) nativeAd.ad;
                            } else if (nativeAd.type.equals("appnext")) {
                                adView = CardBinder.bindAppnextNativeCard(nativeAd
                                        , new NativeAdCardHolder(inflater.inflate(R.layout.appnext_ad_medium, null)));
                            } else if (nativeAd.type.equals("wemob")) {
                                //wemob ad
                                adView = bindWemobAd(nativeAd, adView);
                            }
                            // Clearing first keeps a single ad in the container even if the
                            // callback and the direct path both add one.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            Logger.log("OTBActivity", "fb ad loaded!");
                        }
                    }
                });

        if (nativeAd != null && !isFinishing()) {
            View adView = LayoutInflater.from(OTBActivity.this).inflate(R.layout.c_native_ad_medium_lock_screen, adContainer, false);
            if (nativeAd.type.equals("fb")) {
                //fb ad
                bindFacebookAd(adView, nativeAd);
            } else if (nativeAd.type.equals("admob") || nativeAd.type.equals("adx")) {
                //admob ad
                adView = (View) nativeAd.ad;
            } else if (nativeAd.type.equals("admob_banner")) {
                //admob_banner ad
                adView = (View) nativeAd.ad;
            } else if (nativeAd.type.equals("appnext")) {
                adView = CardBinder.bindAppnextNativeCard(nativeAd
                        , new NativeAdCardHolder(inflater.inflate(R.layout.appnext_ad_medium, null)));
            } else if (nativeAd.type.equals("wemob")) {
                //wemob ad
                adView = bindWemobAd(nativeAd, adView);
            }

            adContainer.removeAllViews();
            // The layout listener is added before addView so the reveal starts only after the
            // container has been laid out with the ad, and revealMessage measures final sizes. The
            // listener removes itself so the reveal runs once.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    revealMessage();
                }
            });
            adContainer.addView(adView);
            Logger.log("OTBActivity", "fb ad loaded!");
        } else {
            revealMessage();
        }
    }

    /**
     * Fills the shared ad layout from a wemob NativeAd. Any other ad object returns the layout
     * unfilled. Image loading errors are swallowed. When full-click is enabled, title, cover,
     * icon, description and button are all registered as clickable; otherwise only the button is.
     */
    private View bindWemobAd(AdResult adResult, View adView) {
        Logger.log("OTBActivity", "bindWemobNativeCard()...");
        AspectRatioImageView cover = (AspectRatioImageView) adView.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) adView.findViewById(R.id.icon);
        TextView title = (TextView) adView.findViewById(R.id.title);
        AppCompatButton btnAction = (AppCompatButton) adView.findViewById(R.id.action_btn);
        TextView tv_des = (TextView) adView.findViewById(R.id.detail);

        NativeAd nativeAd = null;
        if (adResult != null && adResult.ad instanceof NativeAd) {
            nativeAd = (NativeAd) adResult.ad;
        }

        if (nativeAd != null) {
            Logger.log("OTBActivity", "bindAd... show native");
            adView.setVisibility(View.VISIBLE);
            title.setText(nativeAd.getAdTitle());
            tv_des.setText(nativeAd.getAdBody());
            btnAction.setText(R.string.call_to_action_install);
            cover.setVisibility(View.VISIBLE);
            try {
                Glide.with(this)
                        .load(Uri.parse(nativeAd.getCoverUrl()))
                        .into(cover);
                Glide.with(this)
                        .load(Uri.parse(nativeAd.getIconUrl()))
                        .into(icon);
            } catch (Exception e) {
            }

            boolean isAdViewAddedToWindow = AdUtils.isFullClickEnabled(adResult.config);
            if (isAdViewAddedToWindow && adView != null) {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(cover);
                clickableViews.add(icon);
                clickableViews.add(tv_des);
                clickableViews.add(btnAction);
                nativeAd.registerViewForInteraction(adView, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(btnAction);
            }

        }
        return adView;

    }

    private void revealMessage() {
        // Any failure inside the try block is swallowed, which can leave the result partly shown.
        if (finished) {
            return;
        }

        try {
            starAnimator.cancel();
            final Animator animator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int containerW = boostMessageContainer.getMeasuredWidth();
                int containerH = boostMessageContainer.getMeasuredHeight();
                int boostViewH = boostViewContainer.getMeasuredHeight();
                // Example: a 1080×1920 container with a 600 px boost view starts the reveal at
                // (540, 1620) with radius 300 and grows it to 1920.
                int centerX = containerW / 2;
                int centerY = containerH - boostViewH / 2;
                int radius = boostViewH / 2;
                int finalRadius = Math.max(containerW, containerH);
                animator = ViewAnimationUtils.createCircularReveal(boostMessageContainer,
                        centerX, centerY, radius, finalRadius);

            } else {
                // Circular reveal needs API 21, so older devices fade the container in instead.
                animator = ObjectAnimator.ofFloat(boostMessageContainer, View.ALPHA, 0, 1);
            }
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    boostMessageContainer.setPivotX(0);
                    // Visibility switches here, after the 60 ms start delay, so the container
                    // appears exactly when the reveal begins.
                    boostMessageContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(400);
            animator.setStartDelay(60);
            animator.start();

            // The bobbing loop is stopped and replaced by a 400 ms accelerating flight from 0 to
            // minus the screen height, which moves the rocket up off screen.
            if (rocketAnimator.isRunning()) {
                rocketAnimator.cancel();
            }
            rocketAnimator = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_Y, 0, -screenHeight);
            rocketAnimator.setInterpolator(new AccelerateInterpolator());
            rocketAnimator.setDuration(400);
            rocketAnimator.start();

            boostViewContainer.setVisibility(View.INVISIBLE);
            // Widened to long before scaling. For example, 150,000 becomes 153,600,000.
            showMemoryText(totalMemory * 1024L);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * splitSize returns parts of which the first two are joined and styled as the size; the
     * localized boost message follows in the title style. INCLUSIVE_EXCLUSIVE spans do not grow
     * over text appended after them.
     */
    private void showMemoryText(long size) {
        String[] memory = MemoryFormatter.splitSize(size);

        TextAppearanceSpan sizeSpan = new TextAppearanceSpan(this, R.style.FastBoostSizeStyle);
        TextAppearanceSpan titleSpan = new TextAppearanceSpan(this, R.style.FastBoostMessageStyle);

        SpannableStringBuilder boostMessage = new SpannableStringBuilder();
        int start = boostMessage.length();
        boostMessage.append(memory[0] + memory[1]);
        boostMessage.setSpan(sizeSpan, start, boostMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = boostMessage.length();
        boostMessage.append(getResources().getString(R.string.fast_boost_message));
        boostMessage.setSpan(titleSpan, start, boostMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        messageView.setText(boostMessage);
    }

    /**
     * Returns without binding unless the result holds a loaded Facebook NativeAd, leaving the
     * layout unfilled. The icon uses the SDK's image helper, the cover uses Glide with
     * center-crop, and an AdChoices view goes first in its container. The full-click setting is
     * reported, then decides whether the whole card (icon and button clickable) or only the button
     * is registered.
     */
    private void bindFacebookAd(View adView, AdResult adResult) {
        com.facebook.ads.NativeAd nativeAd = null;
        if (adResult.ad instanceof com.facebook.ads.NativeAd) {
            nativeAd = (com.facebook.ads.NativeAd) adResult.ad;
        }
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }

        AspectRatioImageView cover = (AspectRatioImageView) adView.findViewById(R.id.coverImage);
        ImageView icon = (ImageView) adView.findViewById(R.id.icon);
        TextView title = (TextView) adView.findViewById(R.id.title);
        AppCompatButton btnAction = (AppCompatButton) adView.findViewById(R.id.action_btn);
        RelativeLayout adChoiceContainer = (RelativeLayout) adView.findViewById(R.id.ad_choice_container);
        TextView tv_des = (TextView) adView.findViewById(R.id.detail);

        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);
        com.facebook.ads.NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        try {
            Glide.with(this)
                    .load(coverImage.getUrl())
                    .centerCrop()
                    .into(cover);

        } catch (Exception e) {
            //ignore, do nothing
        }
        adChoiceContainer.addView(new AdChoicesView(this, nativeAd, true), 0);
        title.setText(nativeAd.getAdTitle());
        tv_des.setText(nativeAd.getAdSubtitle());
        btnAction.setText(nativeAd.getAdCallToAction());

        boolean isAdViewAddedToWindow = AdUtils.isFullClickEnabled(adResult.config);
        StatisticManager.reportFastBoostNative(isAdViewAddedToWindow);
        if (isAdViewAddedToWindow && adView != null) {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(icon);
            clickableViews.add(btnAction);
            nativeAd.registerViewForInteraction(adView, clickableViews);
        } else {
            nativeAd.registerViewForInteraction(btnAction);
        }
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the activity weakly so the pending 6000 ms message does not keep a closed screen
     * alive. Messages are dropped once the activity is collected or finished. Codes: 1000 is the
     * timer; 0, 1 and 2 are scan start, one app and scan done; 3, 4 and 5 are boost start,
     * progress and done.
     */
    private static final class MsgHandler extends Handler {
        private WeakReference<OTBActivity> activityRef;

        public MsgHandler(OTBActivity activity) {
            activityRef = new WeakReference<OTBActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OTBActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.finished) {
                return;
            }

            switch (msg.what) {
                case 1000: {
                    Logger.log("OTBActivity", "MSG_MIN_BOOST_DURATION");
                    activity.minDurationReached = true;
                    activity.tryShowAd();
                    break;
                }
                case 1: {
                    Logger.log("OTBActivity", "MSG_ON_GET_APP");
                    // The scanner is expected to put a RunningAppInfo in msg.obj for this code;
                    // the cast fails otherwise.
                    RunningAppInfo app = (RunningAppInfo) msg.obj;
                    activity.addApp(app);
                    break;
                }
                case 0: {
                    Logger.log("OTBActivity", "MSG_ON_GET_STARTED");
                    activity.onGetStarted();
                    break;
                }
                case 2: {
                    Logger.log("OTBActivity", "MSG_ON_GET_FINISHED");
                    activity.onGetFinished();
                    break;
                }
                case 4: {
                    Logger.log("OTBActivity", "MSG_ON_BOOST_IN_PROGRESS");
                    break;
                }
                case 5: {
                    Logger.log("OTBActivity", "MSG_ON_BOOST_FINISHED");
                    activity.boostFinished = true;
                    activity.tryShowAd();
                    break;
                }
                case 3:
                    Logger.log("OTBActivity", "MSG_ON_BOOST_START");
                    activity.onBoostStart();
                    break;
            }
        }
    }
}
