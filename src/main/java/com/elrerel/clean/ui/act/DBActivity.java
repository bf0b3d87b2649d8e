/*
 * Hosts the boost flow: it shows a scanning fragment first and swaps in a result fragment when a
 * BoostEvent arrives on the EventBus. onCreate registers with the bus, records the entry point and
 * pushes back the auto boost schedule when this visit followed an auto boost. It also loads four
 * ad positions, and onDestroy unregisters and releases the same four. Window transitions are
 * turned off on entry and on pause.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.event.BoostEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.fragment.BoostResultFragment;
import com.elrerel.clean.ui.fragment.BoostScanningFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.config.AutoBoostConfigure;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DBActivity extends BActivity {

    private ActionBar actionBar;

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it, but the entry point is
        // still only read in onCreate.
        setIntent(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate to suppress the opening transition; onPause does the same
        // when leaving.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_do_boost);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_boost_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered before the scanning fragment is added, so a BoostEvent posted during scanning
        // reaches onEvent.
        EventBus.getDefault().register(this);
        if (!isFinishing()) {
            final BoostScanningFragment frag = BoostScanningFragment.newInstance();
            // commitAllowingStateLoss avoids the exception a plain commit throws after state has
            // been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, frag, "BSFragment")
                    .commitAllowingStateLoss();
        }

        final Intent intent = getIntent();
        // Only intents that carry entry_point are reported.
        if (null != intent && intent.hasExtra("entry_point")) {
            final String entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportEnterBoost(this, entryPoint);
        }

        AppSettings settings = new AppSettings(this);
        if (settings.isAutoBoostTrigger()) {
            // 一次自动加速后，用户进入了加速界面，播下一次加速时间
            StatisticManager.reportAutoBoostEvent("BA Postpone");
            long interval = AutoBoostConfigure.getCurrentConfigure().interval;
            // The last boost time is set half an interval in the past; with an interval of
            // 3,600,000 ms it becomes now minus 1,800,000 ms. The trigger flag is then cleared so
            // later visits do not postpone again.
            settings.setLastAutoBoostTime(System.currentTimeMillis() - interval / 2);
            settings.setAutoBoostTrigger(false);
        }

        final boolean eligible = RegionEligibility.isEligible(this);
        // The boost native ad and the back interstitial honour region eligibility, while the
        // result native ad and the in-boost interstitial load without the flag.
        NativeModel.getInstanceFor(this, NativeModel.POSITION_BOOST_NATIVE)
                .loadNativeWithSizeAndFlag(this, eligible, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.POSITION_RESULT_NATIVE)
                .loadNativeWithSize(this, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.POSITION_BOOST_IN_INTERSTITIAL).loadInterstitial(this);
        NativeModel.getInstanceFor(this, NativeModel.POSITION_BOOST_BACK_INTERSTITIAL)
                .loadInterstitialWithFlag(this, eligible);
    }

    @Override
    public void onBackPressed() {
        // A ready interstitial is shown, and super.onBackPressed still runs, so this activity
        // closes either way.
        if (NativeModel.getInstanceFor(this, NativeModel.POSITION_BOOST_BACK_INTERSTITIAL).hasInterstitialReady()) {
            NativeModel.getInstanceFor(this, NativeModel.POSITION_BOOST_BACK_INTERSTITIAL).showInterstitial();
        }
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        // Each position loaded in onCreate is released here, after leaving the event bus.
        EventBus.getDefault().unregister(this);
        NativeModel.releaseInstanceFor(this, NativeModel.POSITION_BOOST_NATIVE);
        NativeModel.releaseInstanceFor(this, NativeModel.POSITION_RESULT_NATIVE);
        NativeModel.releaseInstanceFor(this, NativeModel.POSITION_BOOST_BACK_INTERSTITIAL);
        NativeModel.releaseInstanceFor(this, NativeModel.POSITION_BOOST_IN_INTERSTITIAL);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes the activity only while it is neither finishing nor stopped;
            // otherwise the item falls through to the superclass.
            if (!isFinishing() && !stopped) {
                if (!isFinishing()) {
                    finish();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BoostEvent e) {
        Logger.log("DBActivity", "onEvent--BoostEvent ---"+e);
        // A finishing activity skips the swap. Otherwise the result fragment replaces the scanning
        // one in the same container, with no tag.
        if (!isFinishing()) {
            final BoostResultFragment frag = BoostResultFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, frag, null)
                    .commitAllowingStateLoss();
        }
    }
}
