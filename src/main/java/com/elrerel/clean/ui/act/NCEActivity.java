/*
 * Prompt screen that asks the user to grant notification-listener access and turn on notification
 * cleaning. The clean service is started on creation. The enable button checks access: when it is
 * granted, the screen stores the setting, logs it, opens NCActivity tagged
 * "notification_clean_prompt" and closes. Otherwise it opens the listener settings for a result,
 * and onActivityResult repeats the same check when the user comes back.
 */
package com.elrerel.clean.ui.act;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.elrerel.clean.a.svc.NotificationCleanService;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class NCEActivity extends BActivity {

    /**
     * Holds the notification-clean preference; set to true only after listener access is
     * confirmed.
     */
    private AppSettings permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_noti_clean_enable);

        Intent intent = getIntent();
        // The entry point is reported only when the caller supplied one.
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportNotificationCleanPromptEnter(this, entryPoint);
        }

        permissionHelper = new AppSettings(NCEActivity.this);

        Button enable = (Button) findViewById(R.id.enable_button);
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.logEnablePrompt((Context) NCEActivity.this, "NCEActivity");
                // When access is already granted, the settings round trip is skipped.
                boolean enabled = isListenerEnabled();
                if (enabled) {
                    if (permissionHelper != null) {
                        permissionHelper.setNotificationClean(true);
                    }
                    StatisticManager.logNotificationCleanEnabled(NCEActivity.this, "NCEActivity");
                    Logger.info("TRACE", "get the permission.......");
                    Intent intent = new Intent(NCEActivity.this, NCActivity.class);
                    intent.putExtra("entry_point", "notification_clean_prompt");
                    startActivity(intent);
                    finish();
                } else {
                    Logger.info("TRACE", "no permission.......");
                    // The settings screen is opened for result so onActivityResult can check again
                    // on return. Message 3 is re-posted after 500 ms, and any earlier copy is
                    // removed first.
                    openNotificationListenerSettings();
                    if (handler != null) {
                        if (handler.hasMessages(3)) {
                            handler.removeMessages(3);
                        }
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                }
            }
        });

        // Started on every creation of this screen; any exception from startService is swallowed
        // so the prompt still shows.
        startCleanService();
    }

    private void openNotificationListenerSettings() {
        StatisticManager.logPromptAction(this, "NCEActivity");
        Intent in = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // 0x1234 is the request code that onActivityResult matches.
        startActivityForResult(in, 0x1234);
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
     * Same colon-separated scan as NCActivity's: true when any enabled listener component belongs
     * to this package.
     */
    private boolean isListenerEnabled() {

        boolean enabled = false;
        String pkgName = getPackageName();

        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return enabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome rests on re-reading the secure setting, not on resultCode, which is never
        // inspected.
        boolean enabled = isListenerEnabled();
        // Only the settings launch made by this screen is acted on; if access is still missing,
        // the prompt stays open.
        if (requestCode == 0x1234) {
            if (enabled) {
                if (permissionHelper != null) {
                    permissionHelper.setNotificationClean(true);
                }
                StatisticManager.logNotificationCleanEnabled(this, "NCEActivity");
                StatisticManager.logPermissionGranted(this, "NCEActivity");
                Intent intent = new Intent(this, NCActivity.class);
                intent.putExtra("entry_point", "notification_clean_prompt");
                startActivity(intent);
                finish();
            }
        }
    }

    private void startCleanService() {
        try {
            startService(new Intent(this, NotificationCleanService.class));
        } catch (Exception e) {
            //ignore
        }
    }
}
