/*
 * Runs one boost pass and then shows how much memory it freed, with an ad alongside. onCreate
 * starts a 6-second minimum timer, starts a scan that reports back through the handler, spins the
 * turbo icon and requests a native ad. The handler collects each reported app into killedApps.
 * When the scan finishes, it has the scanner kill those apps one at a time. The result animation
 * is gated by two flags and runs only after both the timer has fired and every kill is done. The
 * finished flag, set in finish(), makes the handler and animation listeners ignore anything that
 * arrives later.
 */
package com.elrerel.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.memory.mod.running.BoostEngine.AppScanner;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.dialog.DisableBoostDialog;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.holder.NativeAdCardHolder;
import com.elrerel.clean.ui.view.widgets.AspectRatioImageView;
import com.elrerel.clean.ui.view.widgets.CountDownCloseButton;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdClickConfig;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.config.AutoBoostConfigure;
import com.elrerel.utils.stats.Analytics;
import com.wemob.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FBActivity extends BActivity {

    private static final String TAG = "FBActivity";

    /**
     * Codes read in handleMessage; MSG_MIN_BOOST_DURATION and MSG_KILL_NEXT are message codes this
     * class posts to itself, not durations (the timer's delay is MIN_BOOST_DURATION).
     */
    private static final int MSG_ON_GET_STARTED = 0;
    private static final int MSG_ON_GET_APP = 1;
    private static final int MSG_ON_GET_FINISHED = 2;
    private static final int MSG_ON_APP_KILL_STARTED = 7;
    private static final int MSG_ON_APP_KILLED = 8;
    private static final int MSG_MIN_BOOST_DURATION = 1000;
    private static final int MSG_KILL_NEXT = 1001;

    /**
     * Milliseconds the turbo animation runs at least, so the result never appears sooner even when
     * there are no apps to kill.
     */
    private static final int MIN_BOOST_DURATION = 6000;

    private int screenWidth;
    private int screenHeight;

    private ActivityHandler boostHandler;

    private ImageView turboIcon;
    private RelativeLayout adContainer;
    private RelativeLayout animationContainer;
    private View turboGroup;
    private View boostResultGroup;
    private TextView boostResultInfo;

    private CountDownCloseButton closeButton;

    private LayoutInflater inflater;

    /**
     * playResultAnimation requires both minDurationElapsed and allKillsDone; finished is set in
     * finish() and checked by the handler, the close listeners and the animation listeners.
     */
    private boolean minDurationElapsed;
    private boolean allKillsDone;
    private boolean finished;

    private ObjectAnimator rotateAnimator;

    /**
     * Holds every app reported by MSG_ON_GET_APP, recommended or not; the whole list goes to
     * AppScanner.prepare, but updateResultText sums only the recommended entries.
     */
    private List<RunningAppInfo> killedApps = new ArrayList<>();

    /**
     * First set from the value getNativeAd returns, then replaced by any result the callback
     * delivers; whichever is held last is destroyed in onDestroy.
     */
    private AdResult adHolder;
    private View rootView;
    /**
     * Stays null when the launching intent has no "entry_point" extra; it is passed to each
     * ad-shown analytics call.
     */
    private String entryPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fast_boost);

        inflater = LayoutInflater.from(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        rootView = findViewById(android.R.id.content);
        // The listener removes itself on its first call and returns true, so the first frame is
        // drawn and the listener never runs again.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        turboIcon = (ImageView) findViewById(R.id.turbo);
        animationContainer = (RelativeLayout) findViewById(R.id.animation_container);
        boostResultInfo = (TextView) findViewById(R.id.boost_result_info);

        turboGroup = findViewById(R.id.turbo_group);
        boostResultGroup = findViewById(R.id.boost_result_group);
        closeButton = (CountDownCloseButton) findViewById(R.id.btn_close);
        // Both the click and the countdown can end the screen; the guard keeps finish() from
        // running twice if both fire.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished && !isFinishing()) {
                    finish();
                }
            }
        });
        closeButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
            @Override
            public void onCountDownFinished() {
                if (!finished && !isFinishing()) {
                    finish();
                }
            }
        });

        // The handler is created on the main thread during onCreate, so none of its messages can
        // be handled before onCreate returns.
        boostHandler = new ActivityHandler(this);
        // The timer is queued before the scan starts, so the 6 seconds are counted from creation,
        // not from the end of the scan.
        boostHandler.sendMessageDelayed(boostHandler.obtainMessage(MSG_MIN_BOOST_DURATION), MIN_BOOST_DURATION);

        // These resets come before AppScanner.scan, and messages are only handled after onCreate
        // returns, so no handler callback can see stale values.
        minDurationElapsed = false;
        allKillsDone = false;
        finished = false;

        // Scan progress comes back as messages to boostHandler, which routes them to onAppFound,
        // onGetFinished and the kill callbacks.
        AppScanner.scan(boostHandler);
        startRotation();

        AppSettings settings = new AppSettings(getApplicationContext());
        settings.updateLastBoostTime();

        CleanProgressColor.getInstance().startColorAnimation();

        Intent intent = getIntent();
        // The extra is optional; without it entryPoint stays null and no entry-point event is
        // tracked.
        if (intent != null && intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
            Analytics.trackEntryPoint(this, entryPoint);
        }

        boolean isEligible = RegionEligibility.isEligible(this);
        // This call loads the ad; loadAd below then asks the same model instance for a result.
        NativeModel.getInstanceFor(this, NativeModel.fastBoostNative)
                .loadNativeWithSizeAndFlag(this, isEligible, AdSize.e);

        loadAd();

        // postpone auto boost
        if (settings.isAutoBoostTrigger()) {
            Analytics.trackEvent("FBA Postpone");
            // Storing now minus half the interval counts half the interval as already elapsed.
            // With an interval of 60 minutes, the stored time is 30 minutes ago. The trigger is
            // then cleared so this runs once per trigger.
            long interval = AutoBoostConfigure.getCurrentConfigure().interval;
            settings.setLastAutoBoostTime(System.currentTimeMillis() - interval / 2);
            settings.setAutoBoostTrigger(false);
        }

        // more menu
        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped button, and only the turn-off item does
                // anything.
                PopupMenu popupMenu = new PopupMenu(FBActivity.this, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_turn_off) {
                            showDisableDialog();
                        }

                        // Returning false marks the item as not consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.smart_lock_menu);
                popupMenu.show();
            }
        });
    }

    @Override
    public void finish() {
        // finished is set after super.finish(), and every later handler message and animation
        // callback checks it.
        super.finish();
        overridePendingTransition(-1, -1);
        finished = true;

        Logger.log(TAG, "finish() ........................");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The rotation repeats forever, so it has to be cancelled here. The native model instance
        // and the held ad are released with the screen.
        stopRotation();

        NativeModel.releaseInstanceFor(this, NativeModel.fastBoostNative);
        if (adHolder != null) {
            adHolder.destroy();
        }
    }

    /**
     * A weak reference means a pending delayed message, such as the 6-second timer, does not keep
     * a closed activity in memory. Messages are dropped once the activity is collected or
     * finished.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<FBActivity> activityRef;

        public ActivityHandler(FBActivity activity) {
            activityRef = new WeakReference<FBActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FBActivity activity = activityRef.get();
            if (activity != null && !activity.finished) {
                switch (msg.what) {
                    case MSG_ON_GET_STARTED:
                        Logger.log(TAG, "MSG_ON_GET_STARTED");
                        activity.onGetStarted();
                        break;
                    case MSG_ON_GET_APP:
                        Logger.log(TAG, "MSG_ON_GET_APP");
                        activity.onAppFound((RunningAppInfo) msg.obj);
                        break;
                    case MSG_ON_GET_FINISHED:
                        Logger.log(TAG, "MSG_ON_GET_FINISHED");
                        activity.onGetFinished();
                        break;
                    case MSG_ON_APP_KILL_STARTED:
                        activity.onAppKillStarted((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_ON_APP_KILLED:
                        activity.onAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_MIN_BOOST_DURATION:
                        Logger.log(TAG, "MSG_MIN_BOOST_DURATION");

                        // Only one of the two gate flags; playResultAnimation does nothing unless
                        // allKillsDone is already true.
                        activity.minDurationElapsed = true;
                        activity.playResultAnimation();
                        break;
                    case MSG_KILL_NEXT:
                        // Posted by onAppKilled 100 ms after each kill, so apps are killed one
                        // after another rather than all at once.
                        AppScanner.killNext();
                        break;
                }
            }
        }
    }

    private void onGetStarted() {

    }

    /**
     * If any apps were found, the list is handed to the scanner along with the handler and the
     * value 100, and the first kill is started. With none found, the kill phase counts as done at
     * once, and the result shows when the timer fires.
     */
    private void onGetFinished() {
        if (killedApps.size() > 0) {
            AppScanner.prepare(killedApps, boostHandler, 100);
            AppScanner.killNext();
        } else {
            allKillsDone = true;
            playResultAnimation();
        }
    }

    private void onAppFound(RunningAppInfo info) {
        killedApps.add(info);
    }

    private void onAppKillStarted(RunningAppInfo info, int pos, int total) {
        Logger.log(TAG, "onSingleAppKilled: " + info.appName);
    }

    /**
     * pos is zero-based. With total 3, the calls with pos 0 and 1 each schedule the next kill, and
     * pos 2 stops the scanner and opens the result gate. Any pending MSG_KILL_NEXT is removed
     * first, so only one is ever queued. The icon flies in for every app, the last included.
     */
    private void onAppKilled(RunningAppInfo info, int pos, int total) {
        Logger.log(TAG, "onSingleAppKilled: " + info.appName + ", pos:" + pos + ", total:" + total);

        flyAppIcon(info);
        if ((pos + 1) == total) {
            AppScanner.stop();
            allKillsDone = true;
            playResultAnimation();
        } else {
            if (boostHandler.hasMessages(MSG_KILL_NEXT)) {
                boostHandler.removeMessages(MSG_KILL_NEXT);
            }
            boostHandler.sendEmptyMessageDelayed(MSG_KILL_NEXT, 100);
        }
    }

    /**
     * Called both by the timer message and when kills end, and only the second call passes the
     * gate. The turbo group zooms out for 500 ms after a 900 ms delay. Then the result group zooms
     * in for 500 ms, and the close button appears and starts its countdown. Each step is skipped
     * if the screen has finished in the meantime.
     */
    private void playResultAnimation() {
        if (minDurationElapsed && allKillsDone) {
            updateResultText();
            YoYo.with(Techniques.ZoomOut).duration(500).delay(900).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!finished) {
                        YoYo.with(Techniques.ZoomIn).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!finished) {
                                    closeButton.setVisibility(View.VISIBLE);
                                    closeButton.startCountDown();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(boostResultGroup);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(turboGroup);
        }
    }

    private void updateResultText() {
        // Only apps flagged recommend are counted. The sum is an int, and it is widened to long by
        // the 1024L multiply. A total of 2048 becomes 2097152 passed to formatSize.
        int freeSize = 0;
        for (RunningAppInfo runningApp : killedApps) {
            if (runningApp.recommend) {
                freeSize = freeSize + runningApp.memSize;
            }
        }

        // Two spans share one style because a span object covers only one range; calling setSpan
        // again with the same object would move it.
        TextAppearanceSpan normalTextSpan = new TextAppearanceSpan(this, R.style.AutoBoostNormalText);
        TextAppearanceSpan numberTextSpan = new TextAppearanceSpan(this, R.style.AutoBoostNumberText);
        TextAppearanceSpan normalTextSpan1 = new TextAppearanceSpan(this, R.style.AutoBoostNormalText);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append(getString(R.string.boost_free_label));
        // INCLUSIVE_EXCLUSIVE means text inserted at a segment's start takes that segment's style,
        // and text inserted at its end does not.
        builder.setSpan(normalTextSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = builder.length();
        String memSize = MemoryFormatter.formatSize(freeSize * 1024L);
        builder.append(memSize);
        builder.setSpan(numberTextSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = builder.length();
        builder.append(getString(R.string.auto_boost_ram_label));
        builder.setSpan(normalTextSpan1, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        boostResultInfo.setText(builder);
    }

    /**
     * Adds a new ImageView with the app's icon to the animation container. Over 900 ms the icon
     * moves from a random point to the container's centre and shrinks to a tenth of its size. It
     * fades in for the first 300 ms and out for the remaining 600 ms. fillAfter holds the faded,
     * shrunken end state.
     */
    private void flyAppIcon(RunningAppInfo info) {
        if (animationContainer != null) {
            if (info != null) {
                ImageView imageView = new ImageView(getApplicationContext());

                imageView.setImageDrawable(info.appIcon);
                animationContainer.addView(imageView);

                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                animationSet.addAnimation(fadeIn);

                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(600);
                fadeOut.setStartOffset(300);
                animationSet.addAnimation(fadeOut);

                // x and y are in [0, 1). If the point falls inside the central square (both
                // between 0.16 and 0.83), y is pushed into a top band (about 0 to 0.17) or a
                // bottom band (about 0.83 to 1). For example, y 0.4 becomes 0.07 and y 0.6 becomes
                // 0.9, so no icon starts near the middle it flies to.
                Random r = new Random();
                float x = r.nextFloat();
                float y = r.nextFloat();
                if ((x > 0.16f) && (x < 0.83f) && (y > 0.16f) && (y < 0.83f)) {
                    if (y < 0.33f) {
                        y = y - 0.16f;
                    } else if (y >= 0.33f && y <= 0.5f) {
                        y = y - 0.33f;
                    } else if (y > 0.5f && y < 0.67f) {
                        y = 1 - (y - 0.5f);
                    } else if (y >= 0.67f) {
                        y = 1 - (y - 0.67f);
                    }
                }

                // RELATIVE_TO_PARENT values are fractions of the container's width and height;
                // every icon ends at 0.5, 0.5.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, x,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, y,
                        Animation.RELATIVE_TO_PARENT, 0.5f);
                translateAnimation.setDuration(900);
                animationSet.addAnimation(translateAnimation);

                // The pivot is the parent's centre, which is the translation's end point, so the
                // shrink converges on the same spot.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.5f);
                scaleAnimation.setDuration(900);

                animationSet.addAnimation(scaleAnimation);

                animationSet.setFillAfter(true);
                imageView.startAnimation(animationSet);
            }
        }
    }

    private void startRotation() {
        // Cancelling first means a repeated call never leaves two animators spinning the icon. The
        // icon turns one full counter-clockwise turn every 500 ms at a constant rate.
        stopRotation();
        if (turboIcon != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turboIcon, "rotation", 0, -360);
            objectAnimator.setDuration(500);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.start();
            rotateAnimator = objectAnimator;
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    private void showDisableDialog() {
        // No dialog is shown once the screen is closing, so no fragment transaction is started on
        // an activity that is going away.
        if (finished)
            return;

        if (isFinishing()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        DisableBoostDialog.newInstance().show(fm, "disable_dialog");
    }

    /**
     * getNativeAd returns an AdResult straight away (possibly null) and may also deliver one later
     * through the callback; both results are handled by the same switch on adType. For "fb", the
     * first existing child of adContainer is reused as the card. Every other type adds a new view
     * centred in the container. Analytics labels differ between the two paths.
     */
    private void loadAd() {
        adHolder = NativeModel.getInstanceFor(this, NativeModel.fastBoostNative).getNativeAd(new NativeModel.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult adh) {
                adHolder = adh;
                if (adHolder != null && !isFinishing()) {
                    if (adHolder.adType.equals("fb")) {
                        View adView = null;
                        // An "fb" result shows nothing unless adContainer already has a child to
                        // bind into.
                        if (adContainer.getChildCount() > 0) {
                            adView = adContainer.getChildAt(0);
                        }

                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);

                            bindFacebookNativeAd(adView, adHolder);
                            // Clearing and re-adding leaves the bound card as the container's only
                            // child.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_fb");
                        }
                    } else if (adHolder.adType.equals("admob") || adHolder.adType.equals("adx")) {
                        // For these types adObject is itself the ad View, added as is.
                        View adView = (View) adHolder.adObject;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(adView, params);
                        Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_admob");
                    } else if (adHolder.adType.equals("appnext")) {
                        // Inflated without a parent, so the layout params are supplied when the
                        // view is added.
                        View view = inflater.inflate(R.layout.appnext_ad_medium, null);
                        NativeAdCardHolder holder = new NativeAdCardHolder(view);
                        view = CardBinder.bindAppnextNativeCard(adHolder, holder);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(view, params);
                        Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_appnext");
                    } else if (adHolder.adType.equals("admob_banner")) {
                        View adView = (View) adHolder.adObject;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(adView, params);

                        Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_admob_banner");

                    }else if (adHolder.adType.equals("wemob")) {
                        View view = inflater.inflate(R.layout.v_fastboost_native_ad_medium, null);
                        view = bindWemobNativeAd(adHolder, view);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(view, params);
                        Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_wemob_native");
                    }

                    Logger.log(TAG, "fb ad loaded!");
                }
            }
        });

        // The synchronous result is placed at once. Unlike the callback path, it checks
        // isFinishing only for the admob, adx and admob_banner types.
        if (adHolder != null) {
            if (adHolder.adType.equals("fb")) {
                View adView = null;
                if (adContainer.getChildCount() > 0) {
                    adView = adContainer.getChildAt(0);
                }

                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);

                    bindFacebookNativeAd(adView, adHolder);
                    Analytics.trackAdShown(FBActivity.this, entryPoint, "fb");
                }
            } else if (adHolder.adType.equals("admob") || adHolder.adType.equals("adx")) {
                if (!isFinishing()) {
                    View adView = (View) adHolder.adObject;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.addView(adView, params);
                    Analytics.trackAdShown(FBActivity.this, entryPoint, "admob");
                }
            } else if (adHolder.adType.equals("admob_banner") && !isFinishing()) {
                View adView = (View) adHolder.adObject;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, params);
                Analytics.trackAdShown(FBActivity.this, entryPoint, "admob_banner");
            } else if (adHolder.adType.equals("appnext")) {
                View view = inflater.inflate(R.layout.appnext_ad_medium, null);
                NativeAdCardHolder holder = new NativeAdCardHolder(view);
                view = CardBinder.bindAppnextNativeCard(adHolder, holder);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(view, params);
                Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_appnext");
            }else if (adHolder.adType.equals("wemob")) {
                View view = inflater.inflate(R.layout.v_fastboost_native_ad_medium, null);
                view = bindWemobNativeAd(adHolder, view);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(view, params);
                Analytics.trackAdShown(FBActivity.this, entryPoint, "loaded_wemob_native");
            }
        }
    }

    /**
     * Fills the card from a wemob NativeAd and makes it visible. If adObject is not that type, the
     * card comes back unchanged and still in its inflated state. The button text is a fixed
     * string, not taken from the ad.
     */
    private View bindWemobNativeAd(AdResult result, View cardView){
        Logger.log(TAG, "bindWemobNativeCard()...");

        AspectRatioImageView adImageView = (AspectRatioImageView) cardView.findViewById(R.id.coverImage);
        ImageView iconView = (ImageView) cardView.findViewById(R.id.icon);
        TextView titleView = (TextView) cardView.findViewById(R.id.title);
        AppCompatButton callToActionButton = (AppCompatButton) cardView.findViewById(R.id.action_btn);
        TextView socialContextView = (TextView) cardView.findViewById(R.id.detail);

        NativeAd ad = null;
        if(result != null && result.adObject instanceof NativeAd)
        {
            ad = (NativeAd)result.adObject;
        }

        if (ad != null) {
            Logger.log(TAG, "bindAd... show native");
            cardView.setVisibility(View.VISIBLE);

            titleView.setText(ad.getAdTitle());
            socialContextView.setText(ad.getAdBody());

            callToActionButton.setText(R.string.call_to_action_install);

            adImageView.setVisibility(View.VISIBLE);

            // Any exception from Uri.parse or Glide, such as one from a null URL, is swallowed,
            // and the images stay empty.
            try {
                Glide.with(this).load(Uri.parse(ad.getCoverUrl())).into(adImageView);
                Glide.with(this).load(Uri.parse(ad.getIconUrl())).into(iconView);
            }catch (Exception e){
            }

            // When the config makes the whole view clickable, the card is registered with five
            // child views as click targets; otherwise only the button responds.
            boolean showAdChoices = AdClickConfig.isWholeViewClickable(result.config);
            if(showAdChoices && cardView != null){
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(adImageView);
                clickableViews.add(iconView);
                clickableViews.add(socialContextView);
                clickableViews.add(callToActionButton);

                ad.registerViewForInteraction(cardView, clickableViews);
            }
            else{
                ad.registerViewForInteraction(callToActionButton);
            }

            Analytics.trackNativeImpression(this, "native1");
        }

        return cardView;
    }

    /**
     * Binds only a loaded Facebook ad into the reused card. Here the whole-view option registers
     * just the icon and the button as click targets.
     */
    private void bindFacebookNativeAd(View adView, AdResult adh) {
        com.facebook.ads.NativeAd ad = null;
        if (adh.adObject instanceof com.facebook.ads.NativeAd) {
            ad = (com.facebook.ads.NativeAd) adh.adObject;
        }

        if (ad != null && ad.isAdLoaded()) {
            AspectRatioImageView coverView = (AspectRatioImageView) adView.findViewById(R.id.coverImage);
            ImageView iconView = (ImageView) adView.findViewById(R.id.icon);
            TextView titleView = (TextView) adView.findViewById(R.id.title);

            AppCompatButton callToActionButton = (AppCompatButton) adView.findViewById(R.id.action_btn);

            RelativeLayout adChoicesLayout = (RelativeLayout) adView.findViewById(R.id.ad_choice_container);
            TextView socialContextView = (TextView) adView.findViewById(R.id.detail);

            com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);

            com.facebook.ads.NativeAd.Image img = ad.getAdCoverImage();

            try {
                // A missing cover image makes img null; the resulting exception is swallowed and
                // the cover stays empty.
                Glide.with(this).load(img.getUrl()).centerCrop().into(coverView);
            } catch (Exception e) {
            }

            AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
            // Index 0 places the AdChoices view first in its holder.
            adChoicesLayout.addView(adChoicesView, 0);

            titleView.setText(ad.getAdTitle());
            socialContextView.setText(ad.getAdSubtitle());
            callToActionButton.setText(ad.getAdCallToAction());

            boolean showAdChoices = AdClickConfig.isWholeViewClickable(adh.config);
            Analytics.trackWholeViewClickable(showAdChoices);

            if (showAdChoices && adView != null) {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(iconView);
                clickableViews.add(callToActionButton);

                ad.registerViewForInteraction(adView, clickableViews);
            } else {
                ad.registerViewForInteraction(callToActionButton);
            }

            adView.setVisibility(View.VISIBLE);
        }
    }
}
