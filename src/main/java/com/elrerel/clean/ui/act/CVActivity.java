/*
 * Shows the animated splash screen and, after a fixed timeline, decides which screen the app opens
 * next. onCreate starts the ad SDK and loads the splash native ad and the welcome interstitial. It
 * then chains three animators: the icon container slides up over 1200 ms, the splash icon fades in
 * from 1200 to 2400 ms, and a timer running from 2400 to 5400 ms calls routeAfterSplash when it
 * ends. routeAfterSplash reads the stored launch count, opens one guide or the home screen, stores
 * the count plus one and finishes this activity. onDestroy detaches and cancels the timer so
 * routing cannot run after the activity is gone.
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
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.view.widgets.BubbleView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.AutoBoostConfigure;
import com.elrerel.utils.stats.StatisticManager;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class CVActivity extends BActivity {

    private TextView versionName;
    private BubbleView splashProgress;
    private LinearLayout appIconContainer;
    private ImageView splashIcon;
    private ValueAnimator timerAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised and its own splash turned off before any layout or ad loading,
        // so its splash does not appear over this screen.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();

        setContentView(R.layout.a_cover);
        StatisticManager.reportSplashEnter(this, "app_icon");
        // Region eligibility is read once and passed to both ad loads: the native ad here and the
        // welcome interstitial at the end of onCreate.
        final boolean eligible = RegionEligibility.isEligible(this);
        NativeModel.getInstance("splash_native").loadNativeWithFlag(this, eligible);

        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText("1.2.2");
        splashProgress = (BubbleView) findViewById(R.id.splash_progress);
        appIconContainer = (LinearLayout) findViewById(R.id.app_icon_container);
        splashIcon = (ImageView) findViewById(R.id.splash_icon);

        // When no display is returned, screenSize stays at 0,0, so the start offset below is 0 and
        // the icon container does not move.
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        if(null != display) {
            display.getSize(screenSize);
        }
        int height = screenSize.y;
        // The container starts a tenth of the screen height below its place, using integer
        // division; for example, a 1920 px tall screen gives a 192 px offset that animates back to
        // 0.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(appIconContainer, "translationY", height / 10, 0f);
        translateAnimator.setDuration(1200);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is switched on at 1200 ms, the moment the delayed fade below begins
                // from alpha 0.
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
                // The progress bubble appears once the fade finishes, 2400 ms after onCreate
                // started the animations.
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

        // No update listener is attached, so this animator acts as a timer. It waits 2400 ms and
        // then runs for 3000 ms, so it ends at 5400 ms and routes onward.
        ValueAnimator animator = ObjectAnimator.ofFloat(50f, 100f);
        animator.setDuration(3000);
        animator.setStartDelay(2400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so onDestroy removes this
                // listener before cancelling.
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
        // Kept in a field so onDestroy can reach and cancel it.
        timerAnimator = animator;

        NativeModel.getInstanceFor(CVActivity.this, NativeModel.POSITION_WELCOME_FULL_NATIVE).loadInterstitialWithFlag(this, eligible);
    }

    @Override
    protected void onDestroy() {
        // If the user leaves before 5400 ms, cancelling here stops routeAfterSplash from starting
        // screens and bumping the launch count after this activity is destroyed.
        if (timerAnimator != null) {
            timerAnimator.removeAllListeners();
            timerAnimator.cancel();
            timerAnimator = null;
        }
        super.onDestroy();
    }

    private void routeAfterSplash() {
        AppSettings settings = new AppSettings(this);
        // Every path below stores this count plus one, so successive launches step through it; for
        // example, counts 3 and 6 pass the guide check while 4 and 5 do not.
        int appLaunchCount = settings.getAppLaunchCount();
        // Guides are only offered on every third launch
        boolean needGuide = appLaunchCount % 3 == 0;
        Logger.log("CVActivity", "count:" + appLaunchCount + ", showChange:" + needGuide);

        // The branches are tried in order, so at most one guide opens per launch. Auto boost comes
        // first, when the remote config enables it and the user has neither turned it on nor seen
        // its guide.
        if (needGuide &&
                AutoBoostConfigure.getCurrentConfigure().enable &&
                !settings.isAutoBoostEnabled() && !settings.isAutoBoostGuided()) {
            startActivity(new Intent(CVActivity.this, CombinedGuideActivity.class));
            // The guide is marked as shown right after it is launched, so this branch is skipped
            // on later qualifying launches.
            settings.markAutoBoostGuided();
        } else if(needGuide
                && !settings.isSmartLockGuided() && (PermissionChecker.hasPermission(getApplicationContext())
                && !settings.isScreenLockEnabled() || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable())
                && !settings.isChargeMonitorEnabled()) {
            // Reached when the auto boost guide was skipped. Because && binds tighter than ||, the
            // inner test is (permission granted and screen lock off) or charge monitor function
            // enabled. That result must be combined with an unseen smart lock guide and the charge
            // monitor being off.
            startActivity(new Intent(CVActivity.this, CombinedGuideActivity.class));
            settings.markSmartLockGuided();
        } else if(needGuide && settings.checkNotificationCleanConfig()
                && !settings.isNotificationClean() && !settings.isNotificationCleanerGuided()) {
            // The notification cleaner guide is the third option. It needs its config check to
            // pass while the feature is off and its guide is unseen.
            startActivity(new Intent(CVActivity.this, NCGActivity.class));
            settings.markNotificationCleanerGuided();
        } else {
            // On non-guide launches, or when no guide condition holds, the home screen opens.
            startActivity(new Intent(CVActivity.this, HMActivity.class));

            if(NativeModel.getInstance("splash_native").hasLoadedNative()) {
                Logger.log("CVActivity", "NativeModel POSITION_WELCOME_FULL_NATIVE loaded");
                // This runs only when the splash native ad has loaded. CVAActivity is started
                // after the home screen, so it sits above it, and the welcome interstitial
                // instance is then released.
                startActivity(new Intent(CVActivity.this, CVAActivity.class));
                NativeModel.releaseInstanceFor(this, NativeModel.POSITION_WELCOME_FULL_NATIVE);
            }
        }
        settings.setAppLaunchCount(appLaunchCount + 1);
        // Finishing removes the splash from the back stack, so backing out of the next screen does
        // not return here.
        finish();
    }



}
