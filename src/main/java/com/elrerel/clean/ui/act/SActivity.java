/*
 * Hosts SettingFragment under a toolbar with up navigation and reports the entry point from the
 * launching intent to statistics when one is given.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elrerel.clean.ui.fragment.SettingFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

public class SActivity extends BActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest launch; onCreate,
        // which reads the entry point, does not run again here.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportSetting(entryPoint);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_settings_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // replace rather than add leaves a single settings fragment, found by the tag
        // "MySettingFragment", even if the container already holds one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingFragment(), "MySettingFragment")
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation is ignored while finishing or while BActivity's stopped flag is set, in
        // which case the superclass handles the item.
        if (id == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
