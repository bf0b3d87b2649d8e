/*
 * Hosts the cooler screen and colors its toolbar and status bar to match. onCreate shows
 * CoolerFragment with false and paints both red when the battery temperature is 50 or more, when
 * no cooling time is stored, or when the last cooling was over half an hour ago; otherwise it
 * shows CoolerFragment with true. IntValue events from EventBus recolor both bars. The entry point
 * is reported and can widen the flag of the first native ad. Four NativeModel slots are loaded
 * here and released in onDestroy.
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
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.event.IntValue;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.fragment.CoolerFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CActivity extends BActivity {
    private Toolbar toolbar;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; the entry point from onCreate is not evaluated again.
        this.setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; it also turns on the ScanEvent and
        // ConfigLoadedEvent handlers inherited from BActivity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.a_cooling);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_cooler_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppSettings settings = new AppSettings(this);
        long coolerTime = settings.getLastCoolerTime();

        Fragment fragment = null;
        // Half an hour is 1800000 ms. For example, a temperature of 42 with the last cooling 20
        // minutes ago fails all three tests and takes the else branch, while the same case at 55
        // takes this branch.
        if (BatteryTemperatureData.getInstance().getTemperature() >= 50 || coolerTime == 0 || System.currentTimeMillis() - coolerTime > 0.5*1000*60*60) {
            fragment = CoolerFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container,fragment,"CFragment").commit();

            // The same color goes to the toolbar and to the status bar on Lollipop and above.
            int color = getResources().getColor(R.color.temp_red_hot);
            if (toolbar != null) {
                toolbar.setBackgroundColor(color);
            }

            // Set Status Bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(color);
            }

        }
        else {
            fragment = CoolerFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container,fragment,"CFragment").commit();
        }



        //enter from where
        boolean isNotificationClick = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("entry_point")) {
                String from = intent.getStringExtra("entry_point");
                StatisticManager.reportEnterCooler(this, from);
                // A case-insensitive match on any of these three entry points marks the entry as
                // coming from a notification or floating window.
                if (from.equalsIgnoreCase("Conf_Notification_Cooler") || from.equalsIgnoreCase("Notification") || from.equalsIgnoreCase("FloatingWindow") ) {
                    isNotificationClick = true;
                }
            }
        }

        // Load native
        boolean isSouthEastAsia = RegionEligibility.isEligible(this);
        // isNotificationClick widens only the first native's flag; the back interstitial gets the
        // region flag alone.
        NativeModel.getInstanceFor(this, NativeModel.coolerResultNative1).loadNativeWithSizeAndFlag(this, isSouthEastAsia || isNotificationClick, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.resultNative2).loadNativeWithSize(this, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.coolerBackInterstitial).loadInterstitialWithFlag(this, isSouthEastAsia);
        NativeModel.getInstanceFor(this, NativeModel.coolerInInterstitial).loadInterstitial(this);
    }


    @Override
    public void onBackPressed() {
        // If the interstitial is ready it is shown, and the normal back handling below still runs
        // in either case.
        if (NativeModel.getInstanceFor(this, NativeModel.coolerBackInterstitial).hasInterstitialReady()) {
            NativeModel.getInstanceFor(this, NativeModel.coolerBackInterstitial).showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NativeModel.releaseInstanceFor(this, NativeModel.coolerResultNative1);
        NativeModel.releaseInstanceFor(this, NativeModel.resultNative2);
        NativeModel.releaseInstanceFor(this, NativeModel.coolerBackInterstitial);
        NativeModel.releaseInstanceFor(this,NativeModel.coolerInInterstitial);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntValue event) {

        Logger.d("CActivity", "CoolingDownEvent :" + event.value);

        if (toolbar != null) {
            toolbar.setBackgroundColor(event.value);
        }

        // Set Status Bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(event.value);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen only while it is not finishing and not stopped; otherwise the item
        // goes to the superclass.
        if(item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
