/*
 * Hosts the battery saver screen. When entered with entry_point auto_battery_saver, onCreate
 * records the time, bumps the auto saver count and shows BatteryFragment. Otherwise it shows
 * BatteryAnalyzeFragment with a flag that says whether a fresh scan is due. It registers with
 * EventBus so that a BatterySaverEvent swaps in BatteryFragment. It loads four NativeModel ad
 * slots that onDestroy releases, and back press shows the back interstitial when it is ready.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.event.BatterySaverEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.fragment.BatteryAnalyzeFragment;
import com.elrerel.clean.ui.fragment.BatteryFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BMActivity extends BActivity {


    private Toolbar toolbar;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later readers; onCreate has already consumed the creating
        // intent and does not run again for this one.
        this.setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_battery_mgr);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This registration is paired with the unregister in onDestroy, and it also turns on the
        // ScanEvent and ConfigLoadedEvent handlers inherited from BActivity.
        EventBus.getDefault().register(this);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_battery_saver);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Fragment fragment = null;

        AppSettings settings = new AppSettings(this);
        long saverTime = settings.getLastBatterySaverTime();
        // A scan is due when no saver time is stored or the last one is more than 15 minutes
        // (900000 ms) old. For example, a saver run 10 minutes ago gives needScan false.
        boolean needScan = saverTime == 0 || System.currentTimeMillis() - saverTime > 15*60*1000;
        boolean isFromAutoSaver = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("entry_point")) {
                String from = intent.getStringExtra("entry_point");
                StatisticManager.reportEnterSaver(this, from);
                isFromAutoSaver = from.equals("auto_battery_saver");
            }
        }

        if (isFromAutoSaver) {
            // Recording the time here means a normal entry within the next 15 minutes skips the
            // scan.
            settings.updateLastBatterySaverTime();
            settings.setAutoSaverCount(settings.getAutoSaverCount() + 1);
            fragment = BatteryFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container,fragment,"BOFragment").commit();
        }
        else {
            fragment = BatteryAnalyzeFragment.newInstance(needScan);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment,"BAFragment").commit();
        }

        

        // Set Status Bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }


        // Load native
        boolean isSouthEastAsia = RegionEligibility.isEligible(this);

        // Each slot is keyed to this activity. The region flag from RegionEligibility goes only to
        // the first native and to the back interstitial.
        NativeModel.getInstanceFor(this, NativeModel.saverResultNative1).loadNativeWithSizeAndFlag(this, isSouthEastAsia, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.resultNative2).loadNativeWithSize(this, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.saverBackInterstitial).loadInterstitialWithFlag(this, isSouthEastAsia);
        NativeModel.getInstanceFor(this, NativeModel.saverInInterstitial).loadInterstitial(this);

    }

    @Override
    public void onBackPressed() {
        // If the interstitial is ready it is shown, and the normal back handling below still runs
        // in either case.
        if (NativeModel.getInstanceFor(this,NativeModel.saverBackInterstitial).hasInterstitialReady()) {
            NativeModel.getInstanceFor(this,NativeModel.saverBackInterstitial).showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from arriving while the slots are being released.
        EventBus.getDefault().unregister(this);
        NativeModel.releaseInstanceFor(this,NativeModel.saverResultNative1);
        NativeModel.releaseInstanceFor(this,NativeModel.resultNative2);
        NativeModel.releaseInstanceFor(this,NativeModel.saverBackInterstitial);
        NativeModel.releaseInstanceFor(this,NativeModel.saverInInterstitial);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatterySaverEvent event) {

        Logger.d("BMActivity", "onEvent--BatterySaverEvent ---" + event);
        Fragment fragment = BatteryFragment.newInstance();
        // commitAllowingStateLoss lets the swap go through even when the event arrives after the
        // state was saved, but then the transaction is not part of that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container,fragment,"BOFragment").commitAllowingStateLoss();
    }
}
