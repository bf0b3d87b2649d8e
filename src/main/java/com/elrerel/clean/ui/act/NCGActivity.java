/*
 * First-run guide that asks the user to turn on notification cleaning and then continues to
 * HMActivity. The enable button turns on the preference before checking listener access. If access
 * is missing, it opens the listener settings for a result, and onActivityResult finishes the flow
 * once access is granted. The close button skips the guide, and Back is disabled, so the user can
 * leave this screen only through one of the two buttons.
 */
package com.elrerel.clean.ui.act;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elrerel.clean.a.svc.NotificationCleanService;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class NCGActivity extends BActivity {

    private AppSettings permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_noti_clean_guide);

        StatisticManager.reportNotificationGuideEnter(this);

        permissionHelper = new AppSettings(NCGActivity.this);

        Button enable = (Button) findViewById(R.id.enable_button);
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the access check, so the preference is on even if the user backs out
                // of the settings screen.
                permissionHelper.setNotificationClean(true);
                StatisticManager.logEnablePrompt((Context) NCGActivity.this, "NCGActivity");
                boolean enabled = isListenerEnabled();
                if (enabled) {
                    StatisticManager.logNotificationCleanEnabled(NCGActivity.this, "NCGActivity");
                    Logger.info("TRACE", "get the permission.......");
                    // With access granted, the flag is written again through a fresh AppSettings,
                    // then the guide hands over to HMActivity with entry_point "NCGActivity".
                    new AppSettings(NCGActivity.this).setNotificationClean(true);
                    Intent intent = new Intent(NCGActivity.this, HMActivity.class);
                    intent.putExtra("entry_point", "NCGActivity");
                    startActivity(intent);
                    finish();
                } else {
                    Logger.info("TRACE", "no permission.......");
                    // The user is sent to settings for result; message 3 is re-posted after 500
                    // ms, and any pending copy is removed first.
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

        ((View)findViewById(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping is logged as an ignore from "close_btn". HMActivity is opened without
                // an entry_point extra.
                StatisticManager.reportNotificationGuideIgnore((Context) NCGActivity.this, "close_btn");
                Intent startIntent = new Intent(NCGActivity.this, HMActivity.class);
                startActivity(startIntent);
                finish();
            }
        });

        startCleanService();
    }

    private void openNotificationListenerSettings() {
        StatisticManager.logPromptAction(this, "NCGActivity");
        Intent in = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // 0x1234 is the request code that onActivityResult matches.
        startActivityForResult(in, 0x1234);
    }

    @Override
    public void onBackPressed() {
        // The super call is skipped, so Back does nothing on this screen.
        return;
    }

    /**
     * Scans the colon-separated enabled-listener setting and returns true when any component's
     * package equals ours; a null or empty setting yields false.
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
        // Access is re-read from the setting rather than taken from resultCode. When it is still
        // missing, the guide stays open.
        boolean enabled = isListenerEnabled();
        if (requestCode == 0x1234) {
            if (enabled) {
                new AppSettings(this).setNotificationClean(true);
                StatisticManager.logNotificationCleanEnabled(this, "NCGActivity");
                StatisticManager.logPermissionGranted(this, "NCGActivity");
                Intent intent = new Intent(this, HMActivity.class);
                intent.putExtra("entry_point", "NCGActivity");
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * start notification cleaner service.
     */
    private void startCleanService() {
        try {
            startService(new Intent(this, NotificationCleanService.class));
        } catch (Exception e) {
            //ignore
        }
    }
}
