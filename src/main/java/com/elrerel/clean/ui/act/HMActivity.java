/*
 * Main screen that hosts three fragment pages in a ViewPager, kept in step with a bottom
 * navigation bar in both directions. It also routes: an "intent_goto" extra, on first creation or
 * on a new intent, forwards that same intent to one of several feature screens. While alive it is
 * registered on the default EventBus for memory, app-lock and status-bar colour events;
 * registration happens in onCreate and is undone in onDestroy. Creation also shows a ready splash
 * interstitial, counts an app open for the rating prompt, may request a home-screen shortcut, and
 * starts the consent flow, whose outcome grantConsent and revokeConsent push to the ad SDKs.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.inner.ads.AdSettings;
import com.appnext.base.Appnext;
import com.google.ads.consent.ConsentSdk;
import com.google.ads.consent.ConsentSpUtils;
import com.mopub.mobileads.InMobiGDPR;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.ServiceLauncher;
import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.cleaner.mod.MemoryMonitor;
import com.elrerel.clean.event.AppLockEvent;
import com.elrerel.clean.event.IntPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.clean.ui.fragment.AdvancedFragment;
import com.elrerel.clean.ui.fragment.HomeFragment;
import com.elrerel.clean.ui.fragment.SummaryFragment;
import com.elrerel.clean.ui.view.widgets.BottomNavigationBar;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.elrerel.lock.app.activities.LockMasterActivity;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HMActivity extends BActivity {

    private ViewPager viewPager;
    private BottomNavigationBar bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash interstitial is shown only if it has already loaded; after showing, its
        // instance is released for this activity.
        if (NativeModel.getInstanceFor(HMActivity.this, NativeModel.splashInterstitial).hasInterstitialReady()) {
            NativeModel.getInstanceFor(HMActivity.this, NativeModel.splashInterstitial).showInterstitial();
            NativeModel.releaseInstanceFor(HMActivity.this, NativeModel.splashInterstitial);
        }
        // Must stay paired with the unregister in onDestroy; every subscriber method below is
        // delivered on the main thread.
        EventBus.getDefault().register(this);
        checkForceUpdate();
        if (CleanProgressColor.getInstance() != null) {
            CleanProgressColor.getInstance().reset();
        }

        setContentView(R.layout.a_home_main);

        AdSettings.a().c(false);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        final AppSettings appSettings = new AppSettings(this);

        bottomNavigation = (BottomNavigationBar) findViewById(R.id.bottomNavigation);
        bottomNavigation.setVisibility(View.VISIBLE);

        // Positions 0, 1 and 2 map to the home, advanced and summary fragments; the null branch is
        // never reached because getCount is 3.
        PagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? HomeFragment.newInstance()
                        : (position == 1 ? AdvancedFragment.newInstance()
                        : (position == 2 ? SummaryFragment.newInstance() : null));
            }
        };
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all three fragments alive, so swiping never tears
        // down the page that is two steps away.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        bottomNavigation.setItems(
                new int[]{},
                new int[]{},
                new boolean[]{});
        // The bar follows pager swipes through this listener, and the bar's own listener set below
        // moves the pager, so either control keeps the other in sync.
        viewPager.addOnPageChangeListener(bottomNavigation);
        // Added only while the first-impression flag is unset. Once added, it stays attached for
        // this activity's lifetime, so every later selection of page 1 stores the flag again and
        // calls selectItem(1, false).
        if (!appSettings.isToolTabFirstImpression()) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 1) {
                        new AppSettings(HMActivity.this).setToolTabFirstImpression(true);
                        bottomNavigation.selectItem(position, false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        bottomNavigation.setOnItemSelectedListener(new BottomNavigationBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        // Restores the bar selection saved in onSaveInstanceState, defaulting to item 0 when the
        // key is absent.
        if (savedInstanceState != null) {
            int selectedItem =
                    savedInstanceState.getInt(SELECTED_FRAGMENT_ITEM_INDEX_KEY, 0);
            bottomNavigation.setSelectedItem(selectedItem);
        }
        RateUsManager rateUsManager = RateUsManager.create(this);
        // Runs on every onCreate, so a recreation after a configuration change also counts as an
        // open.
        rateUsManager.incrementAppOpenTimes();
        addHomeShortcut();
        // Routing runs only on a fresh creation, so a recreated activity does not launch the
        // target screen a second time; later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            handleGotoIntent(getIntent());
        }

        initConsent();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest one from here on.
        setIntent(intent);
        handleGotoIntent(intent);
    }

    /**
     * Retargets the incoming intent itself with setClass, so all its extras, including
     * intent_goto, travel to the target screen. Names match without regard to case: "boost" opens
     * DBActivity. NotificationCleaner chooses between two screens based on the saved
     * notification-clean setting. An unknown name returns without starting anything, and a missing
     * or empty extra does nothing.
     */
    private void handleGotoIntent(Intent intent) {
        String toCls = null;
        if (intent.hasExtra("intent_goto")) {
            toCls = intent.getStringExtra("intent_goto");
            Logger.info("HMActivity", "check go to:" + toCls);
        }

        if (!TextUtils.isEmpty(toCls)) {
            if (toCls.equalsIgnoreCase("Boost")) {
                intent.setClass(this, DBActivity.class);
            } else if (toCls.equalsIgnoreCase("Clean")) {
                intent.setClass(this, CJActivity.class);
            } else if (toCls.equalsIgnoreCase("Cooler")) {
                intent.setClass(this, CActivity.class);
            } else if (toCls.equalsIgnoreCase("BatterySaver")) {
                intent.setClass(this, BMActivity.class);
            } else if (toCls.equalsIgnoreCase("NotificationCleaner")) {
                AppSettings appSettings = new AppSettings(this);
                if (appSettings.isNotificationClean()) {
                    intent.setClass(this, NCActivity.class);
                } else {
                    intent.setClass(this, NCEActivity.class);
                }
            } else if (toCls.equalsIgnoreCase("Setting")) {
                intent.setClass(this, SActivity.class);
            } else {
                return;
            }
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(MemoryMonitor.MemoryEvent memoryEvent) {
        // The percentage is computed from the event's memory info; the colour holder may be
        // absent, hence the null check.
        int percent = MemoryFormatter.memoryUsagePercent(memoryEvent.memoryInfo);
        if (CleanProgressColor.getInstance() != null) {
            CleanProgressColor.getInstance().updateColorByProgress(percent);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Asks the manager for its dialog and dismisses it if it is showing, so the dialog does
        // not outlive this activity's window.
        RateUsManager rateUsManager = RateUsManager.create(this);
        AlertDialog rateDialog = rateUsManager.getDialog();
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
    }

    private static final String SELECTED_FRAGMENT_ITEM_INDEX_KEY = "selected_fragment_item";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bar index is written before the superclass call and read back in onCreate under the
        // same key.
        outState.putInt(SELECTED_FRAGMENT_ITEM_INDEX_KEY, bottomNavigation.getSelectedItemIndex());
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(AppLockEvent lockEvent) {
        Logger.info("HMActivity", "EnterAppLock: enterAppLock" + lockEvent);
        StatisticManager.reportCreatePassword("click_app_lock");
        // "is_lock" defaults to true when unset, so the lock master screen opens. Only an explicit
        // false routes to the password screen, with a package-name extra and a "lock_from" extra
        // marking this screen as the origin.
        if (LockManager.getInstance().getBoolean("is_lock", true)) {
            openAppLock();
        } else {
            Intent intent = new Intent(this, LockDeleteSelfPasswordActivity.class);
            intent.putExtra("lock_package_name", "com.elrerel.lock");
            intent.putExtra("lock_from", "lock_from_lock_main_activity");
            startActivity(intent);
        }
    }
    // 修改状态栏颜色事件
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(IntPair event) {
        // event.first is applied directly as the colour value. setStatusBarColor needs API 21 or
        // higher, and the colour only shows once the window draws the system bar backgrounds,
        // which is why that flag is added first.
        Logger.info("HMActivity", "changeColor" + event.first);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 修改状态栏颜色
            Window win = getWindow();
            if (win != null) {
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(event.first);
            }
        }
    }

    private void openAppLock() {
        startActivity(new Intent(this, LockMasterActivity.class));
    }

    /**
     * Runs only when boost charge is enabled and no shortcut has been recorded. The flag is saved
     * before broadcasting, so the request is sent at most once even if the launcher ignores it.
     * The legacy install-shortcut broadcast asks for no duplicate, and the shortcut opens
     * OTBActivity in a new task with clear-top and no animation. The service launch at the end
     * runs on every call, whether or not a shortcut was requested.
     */
    private void addHomeShortcut() {
        AppSettings appSettings = new AppSettings(this);
        if (appSettings.isBoostChargeEnabled() && !appSettings.isShortcutCreated()) {
            appSettings.setShortcutCreated(true);
            Intent shortcutIntent = new Intent(this, OTBActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getResources().getString(R.string.shortcut_name));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this,
                    R.mipmap.ic_shortcut));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            Logger.info("HMActivity", "addShortcut");
            sendBroadcast(addIntent);
        }
        ServiceLauncher.launch(this, "HMActivity");
    }

	/**
	 * Builds the consent SDK from the publisher id array and a consent page address, reports the
	 * init and a dialog load request, then hands the listener below to the SDK. Each callback logs
	 * and reports a statistic; two of them also apply the user's choice.
	 */
	private void initConsent() {
		final String[] ADMOB_PUBLISHER_ID = new String[]{
				""
		};

		StatisticManager.reportConsentSdkInit(this);

		final ConsentSdk consentSdk = new ConsentSdk.Builder(this, ADMOB_PUBLISHER_ID,
				"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/YOUR_CONSENT_PAGE.html?alt=media&token=YOUR_TOKEN")
				.a();

		StatisticManager.reportDialogLoadRequest(getApplicationContext());
		consentSdk.a(new ConsentSdk.ConsentListener() {
			@Override
			public void a(String errorDescription, String errorCode) {
				super.a(errorDescription, errorCode);
				// Error code "1001" is reported as a dialog build error; any other code is
				// reported as a consent-info failure.
				if (errorCode.equals("1001")) {
					Logger.debug("HMActivity", "DIALOG_BUILD_ERROR");
					StatisticManager.reportDialogBuildError(getApplicationContext(), errorDescription);
				} else {
					Logger.debug("HMActivity", "INFO_UPDATE_ERROR");
					StatisticManager.reportConsentInfoFailed(getApplicationContext(), errorDescription);
				}
			}

			@Override
			public void b(String consent) {
				super.b(consent);
				// "agreed" grants and "disagreed" revokes; any other value is counted as closed
				// without a choice and changes nothing. The dialog-closed report is sent in every
				// case.
				switch (consent) {
					case "agreed":
						Logger.debug("HMActivity", "onPersonalizedAgreed");
						grantConsent();
						StatisticManager.reportConsentAgreed(getApplicationContext());
						break;
					case "disagreed":
						Logger.debug("HMActivity", "onPersonalizedDisAgreed");
						revokeConsent();
						StatisticManager.reportConsentDisagreed(getApplicationContext());
						break;
					default:
						Logger.debug("HMActivity", "onPersonalizedClosed");
						StatisticManager.reportCloseWithoutChoose(getApplicationContext());
						break;
				}
				StatisticManager.reportDialogClosed(getApplicationContext());
			}

			@Override
			public void a(String consent) {
				super.a(consent);
				// Unlike the callback above, a value other than "agreed" or "disagreed" is neither
				// applied nor reported separately; only the chosen report follows.
				switch (consent) {
					case "agreed":
						Logger.debug("HMActivity", "onPersonalizedAgreed");
						grantConsent();
						StatisticManager.reportConsentAgreed(getApplicationContext());
						break;
					case "disagreed":
						Logger.debug("HMActivity", "onPersonalizedDisAgreed");
						revokeConsent();
						StatisticManager.reportConsentDisagreed(getApplicationContext());
						break;
				}
				StatisticManager.reportConsentChosen(getApplicationContext());
			}

			@Override
			public void a() {
				super.a();
				Logger.debug("HMActivity", "onDialogLoaded");

				// consentSdk.b() is called, and a show request reported, only when consentSdk.a()
				// returns false. The loaded report is sent either way.
				if (!consentSdk.a()) {
					consentSdk.b();
					StatisticManager.reportDialogShowRequest(getApplicationContext());
				}

				StatisticManager.reportDialogLoaded(getApplicationContext());
			}

			@Override
			public void b() {
				super.b();
				Logger.debug("HMActivity", "onDialogOpened");
				StatisticManager.reportDialogOpened(getApplicationContext());
			}

			@Override
			public void c() {
				super.c();
				Logger.debug("HMActivity", "isRequestLocationNotInEea");
				StatisticManager.reportLocationNotInEea(getApplicationContext());
			}

			@Override
			public void d() {
				super.d();
				Logger.debug("HMActivity", "isRequestLocationInEea");
				StatisticManager.reportLocationInEea(getApplicationContext());
			}
		});
	}

    /**
     * Stores status 0, then passes an agreed choice with the current time to each ad SDK. Both
     * this method and revokeConsent mark GDPR as applicable, so only the granted or revoked state
     * differs between them.
     */
    public void grantConsent() {
        int consentStatus = 0;
        ConsentSpUtils.a(this, consentStatus); // 0:agree,1:disagree

        StartAppSDK.setUserConsent(this, "EULA", System.currentTimeMillis(), true);

        Appnext.setParam("consent", "true");

        InMobiGDPR.grantConsent();
        InMobiGDPR.isGDPRApplicable(true);
    }

    /**
     * Mirrors grantConsent with status 1 and a declined choice for each ad SDK.
     */
    public void revokeConsent() {
        int consentStatus = 1;
        ConsentSpUtils.a(this, consentStatus); // 0:agree,1:disagree

        StartAppSDK.setUserConsent(this, "EULA", System.currentTimeMillis(), false);

        Appnext.setParam("consent", "false");

        InMobiGDPR.revokeConsent();
        InMobiGDPR.isGDPRApplicable(true);
    }
}
