/*
 * Settings screen for notification cleaning: a switch turns the feature on or off, and a list
 * shows apps with their whitelist state. The switch writes the AppSettings flag, which also
 * decides whether the list is visible. Turning it on asks NotificationModel to reload; turning it
 * off cancels notification 4140. The app list is built on a background thread from
 * NotificationWhiteListManager, enriched with package data, and handed to the adapter on the main
 * thread.
 */
package com.elrerel.clean.ui.act;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.clean.cleaner.mod.nt.NotificationWhiteListManager;
import com.elrerel.clean.cleaner.mod.nt.SCNotificationAppInfo;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.adapter.WhiteAppsAdapter;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.utils.stats.StatisticManager;

import java.util.Iterator;
import java.util.List;

/**
 * Notification cleaner settings activity.
 */

public class NCSActivity extends BActivity {

    /**
     * Used on the background thread to resolve each whitelist entry's package.
     */
    private PackageManager packageManager;
    private RecyclerView recyclerView;
    private WhiteAppsAdapter adapter;
    /**
     * Background loader started once from onCreate; its result replaces the adapter's app list.
     */
    private AppLoadTask loadTask;
    private NotificationWhiteListManager notificationAppSource;
    private AppSettings settingsPrefs;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_noti_clean_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setTitle(R.string.title_activity_notification_clean);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        packageManager = getPackageManager();
        notificationAppSource =new NotificationWhiteListManager(this);
        settingsPrefs = new AppSettings(NCSActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        statusText = (TextView) findViewById(R.id.notification_enable_text);
        SwitchCompat toggle = (SwitchCompat) findViewById(R.id.notification_toggle);

        // The switch and the status text start from the stored flag. The listener is attached
        // afterwards, so this initial setChecked does not trigger it.
        boolean enabled = settingsPrefs.isNotificationClean();
        if(enabled) {
            toggle.setChecked(true);
            updateStatus(true);
        } else {
            toggle.setChecked(false);
            updateStatus(false);
        }
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    settingsPrefs.setNotificationClean(true);
                    updateStatus(true);
                    // Re-enabling asks the model to reload notifications.
                    NotificationModel.getInstance(NCSActivity.this).loadNotifications();
                    StatisticManager.logNotificationCleanEnabled(NCSActivity.this, "NCSActivity");
                } else {
                    settingsPrefs.setNotificationClean(false);
                    updateStatus(false);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Disabling removes this app's notification with id 4140, if it is posted.
                    manager.cancel(4140);
                    StatisticManager.reportNotificationCleanDisable(NCSActivity.this, "NCSActivity");
                }
            }
        });

        setupList();
        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!isFinishing() && !stopped) {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When the feature is off, the whitelist is hidden along with the status text change.
     */
    private void updateStatus(boolean enable) {
        if(enable) {
            statusText.setText("ON");
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("OFF");
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadApps() {
        loadTask = new AppLoadTask();
        // The thread pool executor lets this task run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An adapter is created only if none exists yet, so calling setupList again keeps the same
        // adapter.
        if(adapter == null) {
            adapter = new WhiteAppsAdapter(this);
        }
        recyclerView.setAdapter(adapter);
    }

    private class AppLoadTask extends AsyncTask<Void, Void, List<SCNotificationAppInfo>> {
        @Override
        protected void onPostExecute(List<SCNotificationAppInfo> result) {
            super.onPostExecute(result);
            adapter.setApps(result);
        }

        @Override
        protected List<SCNotificationAppInfo> doInBackground(Void... params) {
            // Entries are removed in place through the iterator: packages that cannot be found or
            // that yield a null info or icon are dropped. Each kept entry gets its ApplicationInfo
            // and a system-app flag from FLAG_SYSTEM. For example, five entries with one missing
            // package and two whitelisted give a list of four and num = 2.
            List<SCNotificationAppInfo> infos = notificationAppSource.getAppInfos();
            int num = 0;
            Iterator<SCNotificationAppInfo> iter = infos.iterator();
            while (iter.hasNext()) {
                SCNotificationAppInfo scai = iter.next();
                try {
                    // GET_UNINSTALLED_PACKAGES lets packages that were uninstalled but kept their
                    // data still resolve.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(scai.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (appInfo != null && packageManager.getApplicationIcon(appInfo) != null) {
                        scai.setAppInfo(appInfo);
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            scai.setSysApp(true);
                        } else {
                            scai.setSysApp(false);
                        }
                        if(scai.isWhite()) {
                            num ++;
                        }
                    } else {
                        iter.remove();
                    }
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    iter.remove();
                }
            }
            // Stores the whitelisted count under "lock_faviter_num" in LockManager before the list
            // is returned.
            LockManager.getInstance().putInt("lock_faviter_num", num);
            return infos;
        }
    }
}
