/*
 * Runs the junk-clean screen, moving through three fragments in one container: scanning, then the
 * scan result list, then the clean result. It also keeps the clean button's label in step with the
 * selected size. onCreate shows the scanning fragment. A CleanTypeEvent from the EventBus brings
 * in the result fragment and shows the button, but only once CleanModel reports the scan finished.
 * A JunkSelectionEvent refreshes the button text and its enabled state. A click on the button
 * hides it and shows the clean fragment. onCreate asks NativeModel to preload two native ads and
 * two interstitials, and onDestroy releases the same four keys.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.cleaner.mod.CleanModel.CleanTypeEvent;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.event.JunkSelectionEvent;
import com.elrerel.clean.ui.fragment.CleanResultFragment;
import com.elrerel.clean.ui.fragment.ScanningFragment;
import com.elrerel.clean.ui.fragment.ScanningResultFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CJActivity extends BActivity {

    private AppBarLayout appBar;
    private AppCompatTextView cleanButton;
    private Toolbar toolbar;

    /**
     * This runs on the main thread because it touches views. The event is ignored until CleanModel
     * says the scan is finished. splitSize's first two entries fill the format together with the
     * clean_junk label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanTypeEvent event) {
        Logger.log("CJActivity", "onEvent --> onScanningFinished!");
        if (CleanModel.getInstance().isScanFinished()) {
            this.showJunkResultFragment();
            if (this.cleanButton != null) {
                this.cleanButton.setVisibility(View.VISIBLE);
                String[] sizeParts = MemoryFormatter.splitSize(CleanModel.getInstance().getTotalSelectedSize());
                this.cleanButton.setText(this.getString(R.string.common_btn_text, this.getString(R.string.clean_junk), sizeParts[0], sizeParts[1]));
            }
        }

    }

    /**
     * Storing the new intent makes later getIntent calls return it. onCreate does not run for it,
     * so no second entry report is made.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    /**
     * Each show method replaces whatever fragment sits in content_container, so only one step of
     * the flow is attached at a time. Each step uses its own tag.
     */
    private void showScanningFragment() {
        ScanningFragment fragment = ScanningFragment.newInstance();
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, "CSFragment")
                .commit();
    }

    /**
     * This uses commitAllowingStateLoss because it is called from an event handler that can fire
     * after the state is saved, when a plain commit throws IllegalStateException.
     */
    private void showJunkResultFragment() {
        ScanningResultFragment fragment = ScanningResultFragment.newInstance();
        this.getSupportFragmentManager().beginTransaction().
                replace(R.id.content_container, fragment, "CSRFragment").commitAllowingStateLoss();
    }

    private void showCleanFragment() {
        CleanResultFragment fragment = CleanResultFragment.newInstance();
        this.getSupportFragmentManager().beginTransaction().
                replace(R.id.content_container, fragment, "CleanFragment").commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.a_clean_junk);
        // The toolbar becomes the action bar, so the home arrow enabled next is delivered to
        // onOptionsItemSelected.
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = this.getIntent();
        // entry_point is optional; without it no enter event is reported.
        if (intent != null && intent.hasExtra("entry_point")) {
            StatisticManager.reportEnterJunkClean(this, intent.getStringExtra("entry_point"));
        }

        // The onEvent handlers check this field for null because they write to it. A click hides
        // the button before the clean fragment replaces the result list.
        this.cleanButton = (AppCompatTextView) this.findViewById(R.id.do_junk_clean);
        this.cleanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cleanButton.setVisibility(View.GONE);
                StatisticManager.reportJunkCleanClick(CJActivity.this);
                CJActivity.this.showCleanFragment();
            }
        });
        this.appBar = (AppBarLayout) this.findViewById(R.id.app_bar);

        this.showScanningFragment();
        // eligible is computed once and passed only to the first native slot and the back
        // interstitial. The other two loads take no flag.
        boolean eligible = RegionEligibility.isEligible(this);
        NativeModel.getInstanceFor(this, NativeModel.cleanResultNative1).loadNativeWithSizeAndFlag(this, eligible, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.resultNative2).loadNativeWithSize(this, AdSize.e);
        NativeModel.getInstanceFor(this, NativeModel.cleanBackInterstitial).loadInterstitialWithFlag(this, eligible);
        NativeModel.getInstanceFor(this, NativeModel.cleanInInterstitial).loadInterstitial(this);
    }

    /**
     * A ready back interstitial is shown first, and the press still goes on to the superclass back
     * handling.
     */
    public void onBackPressed() {
        if (NativeModel.getInstanceFor(this, NativeModel.cleanBackInterstitial).hasInterstitialReady()) {
            NativeModel.getInstanceFor(this, NativeModel.cleanBackInterstitial).showInterstitial();
        }

        super.onBackPressed();
    }

    /**
     * This releases exactly the four NativeModel keys loaded in onCreate, after unregistering from
     * the EventBus.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NativeModel.releaseInstanceFor(this, NativeModel.cleanResultNative1);
        NativeModel.releaseInstanceFor(this, NativeModel.resultNative2);
        NativeModel.releaseInstanceFor(this, NativeModel.cleanBackInterstitial);
        NativeModel.releaseInstanceFor(this, NativeModel.cleanInInterstitial);
        super.onDestroy();
    }

    /**
     * A selected total of exactly 0 disables the button so an empty selection cannot be cleaned.
     * The label is refreshed either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkSelectionEvent event) {
        Logger.log("CJActivity", "onEvent --> UpdateSelectedSize!");
        long selectedSize = CleanModel.getInstance().getTotalSelectedSize();
        if (this.cleanButton != null) {
            String[] sizeParts = MemoryFormatter.splitSize(selectedSize);
            this.cleanButton.setEnabled(selectedSize != 0L);
            this.cleanButton.setText(this.getString(R.string.common_btn_text, this.getString(R.string.clean_junk), sizeParts[0], sizeParts[1]));
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The home arrow is routed through onBackPressed so it gets the same interstitial
        // handling. If the activity is finishing or BActivity's stopped flag is set, the item goes
        // to the superclass instead.
        if (item.getItemId() == android.R.id.home && !this.isFinishing() && !this.stopped) {
            this.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
