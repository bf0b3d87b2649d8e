/*
 * Hosts the app manager screen. It reports the entry_point extra, sets up the toolbar and places
 * an AppManagerFragment in the container. On destroy it releases the appManagerNative slot that
 * NativeModel keeps for this activity.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elrerel.clean.ui.fragment.AppManagerFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.stats.StatisticManager;

public class AMActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("xxx", "AMActivity onCreate -- thread current id" + Thread.currentThread().getName());
        setContentView(R.layout.a_apps_mgr);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();


        if (intent != null) {
            // When the entry_point extra is present it goes straight to
            // StatisticManager.reportSetting; an intent without it reports nothing.
            if (intent.hasExtra("entry_point")) {
                String from = intent.getStringExtra("entry_point");
                StatisticManager.reportSetting(from);
            }

        }

        ActionBar actionBar = getSupportActionBar();

        // The title and up arrow are set only when an action bar exists, so a layout without a
        // usable toolbar does not crash here.
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_app_mgr_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // replace rather than add means that a fragment already in the container, such as one
        // restored after recreation, is swapped for a new one under the tag AMFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppManagerFragment(), "AMFragment").commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen only while it is not finishing and not stopped, where stopped is
        // the flag BActivity sets in onStop.
        if(item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releasing in onDestroy ties the slot to this activity's lifetime.
        NativeModel.releaseInstanceFor(this,NativeModel.appManagerNative);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

}
