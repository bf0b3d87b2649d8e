/*
 * Runs the animated splash for the entry point tagged "splash_shortcut" in statistics, then routes
 * to a guide or the home screen. onCreate loads the splash native ad and welcome interstitial and
 * calls ServiceLauncher.start. It also chains three animations: a slide of the icon container (0
 * to 1200 ms), a fade of the splash icon (1200 to 2400 ms) and a timer (2400 to 5400 ms). When the
 * timer ends, routeAfterSplash checks the stored launch count and guide flags, opens one screen,
 * stores the count plus one and finishes. onDestroy drops the timer's listeners and cancels it so
 * routing cannot happen after destruction.
 */
package com.elrerel.clean.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.config.ServiceLauncher;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.view.widgets.BubbleView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.AutoBoostConfigure;
import com.elrerel.utils.stats.StatisticManager;

public class CVSActivity extends BActivity{

    private TextView versionName;
    private BubbleView splashProgress;
    private LinearLayout appIconContainer;
    private ImageView splashIcon;
    private ValueAnimator timerAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cover);
        // The "splash_shortcut" tag records in statistics which entry point opened this splash.
        StatisticManager.reportSplashEnter(this, "splash_shortcut");
        // Eligibility is computed once and reused for the native ad load here and the interstitial
        // load at the end of onCreate.
        final boolean eligible = RegionEligibility.isEligible(this);
        NativeModel.getInstance("splash_native").loadNativeWithFlag(this, eligible);

        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText("1.2.2");
        splashProgress = (BubbleView) findViewById(R.id.splash_progress);
        appIconContainer = (LinearLayout) findViewById(R.id.app_icon_container);
        splashIcon = (ImageView) findViewById(R.id.splash_icon);

        // A null display leaves the size at 0,0, which gives no slide offset.
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        if(null != display) {
            display.getSize(screenSize);
        }
        int height = screenSize.y;
        // The start offset is the screen height divided by 10 in integer math; for example, 2400
        // px gives 240 px, animated up to 0.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(appIconContainer, "translationY", height / 10, 0f);
        translateAnimator.setDuration(1200);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shown at the end of the 1200 ms slide, which is when the delayed fade below
                // starts.
                splashIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(splashIcon, "alpha", 0f, 1f);
        alphaAnimator.setDuration(1200);
        alphaAnimator.setStartDelay(1200);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The progress bubble becomes visible when the fade ends at 2400 ms.
                splashProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();

        // Only the end callback is listened to, so this works as a delay: a 2400 ms wait plus a
        // 3000 ms run means routing happens at 5400 ms.
        ValueAnimator animator = ObjectAnimator.ofFloat(50f, 100f);
        animator.setDuration(3000);
        animator.setStartDelay(2400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel, so onDestroy removes this listener first.
                routeAfterSplash();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Stored so onDestroy can cancel it.
        timerAnimator = animator;
        // Called on every creation of this splash, after the animations have been started.
        ServiceLauncher.start(this);
        NativeModel.getInstanceFor(CVSActivity.this, NativeModel.POSITION_WELCOME_FULL_NATIVE).loadInterstitialWithFlag(this, eligible);
    }

    @Override
    protected void onDestroy() {
        // Leaving early cancels the timer, so no screen is started and the launch count is not
        // incremented from a destroyed activity.
        if (timerAnimator != null) {
            timerAnimator.removeAllListeners();
            timerAnimator.cancel();
            timerAnimator = null;
        }
        super.onDestroy();
    }

    private void routeAfterSplash() {
        AppSettings settings = new AppSettings(this);
        // Every path below stores this value plus one. For example, counts 0 and 3 may show a
        // guide, while 1, 2 and 4 go straight to the default path.
        int appLaunchCount = settings.getAppLaunchCount();
        // Guides are only offered on every third launch
        boolean needGuide = appLaunchCount % 3 == 0;
        Logger.log("CVSActivity", "count:" + appLaunchCount + ", showChange:" + needGuide);

        // Checked first: the auto boost guide opens only when the remote config enables the
        // feature and the user has neither enabled it nor been guided.
        if (needGuide &&
                AutoBoostConfigure.getCurrentConfigure().enable &&
                !settings.isAutoBoostEnabled() && !settings.isAutoBoostGuided()) {
            startActivity(new Intent(CVSActivity.this, CombinedGuideActivity.class));
            settings.markAutoBoostGuided();
        } else if(needGuide
                && !settings.isSmartLockGuided() && (PermissionChecker.hasPermission(getApplicationContext())
                && !settings.isScreenLockEnabled() || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable())
                && !settings.isChargeMonitorEnabled()) {
            // Second choice, also on the combined guide screen. Operator precedence makes the
            // inner test (permission and screen lock off) or charge monitor function enabled. For
            // example, permission granted, screen lock on and the charge monitor function disabled
            // fails the test.
            startActivity(new Intent(CVSActivity.this, CombinedGuideActivity.class));
            settings.markSmartLockGuided();
        } else if(needGuide && settings.checkNotificationCleanConfig()
                && !settings.isNotificationClean() && !settings.isNotificationCleanerGuided()) {
            // Third choice: the notification cleaner guide, shown when its config check passes and
            // the feature is both off and not yet guided.
            startActivity(new Intent(CVSActivity.this, NCGActivity.class));
            settings.markNotificationCleanerGuided();
        } else {
            // Default path for non-guide launches, or when every guide condition fails.
            startActivity(new Intent(CVSActivity.this, HMActivity.class));

            // With a loaded splash native ad, CVAActivity opens on top of the home screen and the
            // welcome interstitial instance is released.
            if(NativeModel.getInstance("splash_native").hasLoadedNative()) {
                Logger.log("CVSActivity", "NativeModel POSITION_WELCOME_FULL_NATIVE loaded");
                startActivity(new Intent(CVSActivity.this, CVAActivity.class));
                NativeModel.releaseInstanceFor(this, NativeModel.POSITION_WELCOME_FULL_NATIVE);
            }
        }
        // The count grows on every path, guide or not, before this splash finishes and leaves the
        // back stack.
        settings.setAppLaunchCount(appLaunchCount + 1);
        finish();
    }



}
