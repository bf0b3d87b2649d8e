/*
 * Runs a settings screen whose switches are stored in the "settings" SharedPreferences file.
 * onCreatePreferences loads the preference XML and hides entries based on remote config and
 * permission checks; onResume copies AppSettings values into the switches and registers the change
 * listener, and onPause unregisters it. onSharedPreferenceChanged reacts to each toggled key by
 * logging statistics, posting EventBus events, adding or removing a launcher shortcut, or starting
 * a permission flow for the home-only floating option. That flow opens the overlay or usage-access
 * system screen while an AppOpsManager watcher waits for the op to become allowed, and
 * onActivityResult then sets the home-only flag to match what was actually granted. The watcher
 * listeners are kept in fields so that a new request, or onDestroy, can stop the previous one.
 */
package com.elrerel.clean.ui.fragment;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.PermissionUtils;
import com.elrerel.clean.event.BatteryCancelEvent;
import com.elrerel.clean.event.TempUnitChangeEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.AIActivity;
import com.elrerel.clean.ui.act.NCActivity;
import com.elrerel.clean.ui.act.NCEActivity;
import com.elrerel.clean.ui.act.OTBActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.FloatingWindowConfigure;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The two
     * values must stay distinct, or a usage-access result could not be told apart from an overlay
     * result.
     */
    private static int USAGE_REQUEST_CODE = 101;
    private static int OVERLAY_REQUEST_CODE = 102;
    /**
     * Created once by showToast and then reused, so a second message replaces the text of the
     * first instead of queuing another toast.
     */
    private Toast toast;
    /**
     * Assigned in onCreatePreferences. The change listener and the result handler use it to keep
     * the window flag and the home-only flag consistent.
     */
    private AppSettings settingsStore;
    /**
     * Each guard flag is reset to false when its request starts and set the first time the watcher
     * sees the op allowed. This way a watcher that fires more than once posts the follow-up step
     * only once.
     */
    private boolean overlayGranted = false;//overlay permission granted
    private boolean usageGranted = false;//data usage permission granted
    /**
     * The watchers currently registered with AppOpsManager. Each request replaces its own one, and
     * onDestroy stops both.
     */
    private AppOpsManager.OnOpChangedListener usageOpListener;
    private AppOpsManager.OnOpChangedListener overlayOpListener;
    /**
     * Handler on the looper of the thread that creates the fragment. Message 0 is sent 500 ms
     * after the usage-access screen is opened, so that the guide appears on top of that screen.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The delayed message can arrive after the fragment has been detached. In that
                // case getActivity() is null and the guide is skipped, because getString and the
                // application context both need an attached fragment.
                if (getActivity() != null) {
                    PermissionUtils.showPermissionGuide(getActivity().getApplicationContext(), getString(R.string.al_data_usage_guide_msg, getString(R.string.app_name)));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored values are read again on every resume, so the switches show changes made
        // elsewhere and permissions revoked while the screen was away.
        AppSettings appSettings = new AppSettings(getActivity());
        if (appSettings != null) {
            if (appSettings.isFloatingWindowEnabled()) {
                // Home-only mode needs usage access, and also overlay permission when isMiui
                // reports true. If either is missing, the stored home-only flag is cleared before
                // the switches are set, so the switch does not show a mode that cannot work.
                if (!PermissionUtils.hasUsageAccess(getContext()) || (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(getContext()))) {
                    appSettings.setFloatingOnlyHomeEnabled(false);
                }
            }
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_window")).setChecked(appSettings.isFloatingWindowEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_only_home")).setChecked(appSettings.isFloatingOnlyHomeEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_notification")).setChecked(appSettings.isNotificationEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_screen_lock")).setChecked(appSettings.isScreenLockEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_charge_monitor")).setChecked(appSettings.isChargeMonitorEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_auto_boost")).setChecked(appSettings.isAutoBoostEnabled());
            ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_boost_charge")).setChecked(appSettings.isBoostChargeEnabled());
        }
        // The listener is registered only after the switches have been set above. As a result, the
        // writes made by those setChecked calls are not routed into onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Changes made while paused are not handled here;
        // the next onResume reloads every switch from AppSettings instead.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name must be set before the XML is inflated, so that every preference reads and
        // writes the "settings" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);
        settingsStore = new AppSettings(getActivity());

        // These checks only change visibility. A hidden switch keeps whatever value is stored for
        // it.
        boolean showFloating = FloatingWindowConfigure.enableFloatingWindow();
        Logger.log("MySettingFragment", "showFloating:" + showFloating);
        getPreferenceManager().findPreference("enable_floating_window").setVisible(showFloating);
        getPreferenceManager().findPreference("enable_floating_only_home").setVisible(showFloating);

        boolean showSmartLock = PermissionChecker.hasPermission(getContext());
        Logger.log("MySettingFragment", "showSmartLock:" + showSmartLock);
        getPreferenceManager().findPreference("enable_screen_lock").setVisible(showSmartLock);

        boolean showChargeMonitor = ConfContainerHolderSingleton.isChargeMonitorFunctionEnable();
        Logger.log("MySettingFragment", "showChargeMonitor:" + showChargeMonitor);
        getPreferenceManager().findPreference("enable_charge_monitor").setVisible(showChargeMonitor);

        // The notification-cleaner entry is shown only above KitKat and only when
        // checkNotificationCleanConfig returns true. In every other case it is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (new AppSettings(getActivity()).checkNotificationCleanConfig()) {
                getPreferenceManager().findPreference("key_notification_cleaner").setVisible(true);
            } else {
                getPreferenceManager().findPreference("key_notification_cleaner").setVisible(false);
            }
        } else {
            getPreferenceManager().findPreference("key_notification_cleaner").setVisible(false);
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        // The argument is ignored and a transparent drawable is always passed on, so any divider
        // from the base class or a caller is suppressed.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        // Likewise, the height is forced to 0 whatever value is requested.
        super.setDividerHeight(0);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Preferences whose key is null or not listed here fall through to the default handling,
        // which is what lets the switches toggle.
        String preferenceKey = preference.getKey();
        if (preferenceKey != null) {
            if (preferenceKey.equals("key_about_us")) {
                startActivity(new Intent(getActivity(), AIActivity.class));
                return true;
            } else if (preferenceKey.equals("key_notification_cleaner")) {
                // The target activity depends on isNotificationClean. Both targets receive the
                // same entry_point extra naming this screen.
                if (new AppSettings(getContext()).isNotificationClean()) {
                    Intent intent = new Intent(getActivity(), NCActivity.class);
                    intent.putExtra("entry_point", "MySettingFragment");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NCEActivity.class);
                    intent.putExtra("entry_point", "MySettingFragment");
                    startActivity(intent);
                }
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called for every key changed in the file while the screen is resumed. The two floating
        // keys are kept consistent: turning the window off forces home-only off, and turning
        // home-only on forces the window on.
        if (key.equals("enable_notification")) {
            boolean isChecked = sharedPreferences.getBoolean(key, true);
            // The event is posted on every change of this key, in either direction; only the
            // statistic logged afterwards depends on the new value.
            BatteryCancelEvent event = new BatteryCancelEvent();
            EventBus.getDefault().post(event);

            if (isChecked) {
                //STAT
                StatisticManager.logNotificationSwitch("Setting_Enable");
            } else {
                //STAT
                StatisticManager.logNotificationSwitch("Setting_Disable");
            }
        } else if (key.equals("enable_screen_lock")) {
            if (sharedPreferences.getBoolean(key, false)) {
                StatisticManager.reportEnableSmartLock(getContext(), "Setting");
            } else {
                StatisticManager.reportDisableSmartLock(getContext(), "Setting");
            }
        } else if (key.equals("enable_charge_monitor")) {
            if (sharedPreferences.getBoolean(key, false)) {
                StatisticManager.reportEnableChargeMonitor(getContext(), "Setting");
            } else {
                StatisticManager.reportDisableChargeMonitor(getContext(), "Setting");
            }
        } else if (key.equals("enable_auto_boost")) {
            if (sharedPreferences.getBoolean(key, false)) {
                StatisticManager.reportEnableAutoBoost(getContext(), "Setting");
            } else {
                StatisticManager.reportDisableAutoBoost(getContext(), "Setting");
            }
        } else if (key.equals("enable_floating_window")) {
            if (sharedPreferences.getBoolean(key, false)) {
                //STAT
                StatisticManager.logFloatingWindowEnabled(getActivity(), "Setting");
                Logger.log("MySettingFragment", "FLOATING ENABLE");
            } else {
                Logger.log("MySettingFragment", "FLOATING DISABLE");
                //STAT
                StatisticManager.reportFloatingWindowDisable(getActivity(), "Setting");
                //onlyhome off
                if (settingsStore.isFloatingOnlyHomeEnabled()) {
                    settingsStore.setFloatingOnlyHomeEnabled(false);
                    ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_only_home")).setChecked(false);
                }
            }
        } else if (key.equals("enable_floating_only_home")) {
            if (sharedPreferences.getBoolean(key, false)) {
                Logger.log("MySettingFragment", "FLOATING ONLY IN HOME ENABLE");
                //request usage permission
                requestFloatingPermission();
                //window on
                if (!settingsStore.isFloatingWindowEnabled()) {
                    settingsStore.setFloatingWindowEnabled(true);
                    ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_window")).setChecked(true);
                }
            } else {
                Logger.log("MySettingFragment", "FLOATING ONLY IN HOME DISABLE");
            }
        } else if (key.equals("enable_boost_charge")) {
            // This toggle adds or removes a home-screen shortcut to OTBActivity by sending
            // launcher broadcasts. The removal broadcast rebuilds the shortcut's name and target
            // intent to identify which shortcut to remove.
            if (sharedPreferences.getBoolean(key, true)) {
                Intent shortcutIntent = new Intent(getContext(), OTBActivity.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                shortcutIntent.setAction("android.intent.action.VIEW");

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getContext(), R.mipmap.ic_shortcut));
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                // Asks the launcher not to add another copy when a shortcut with this name and
                // target already exists.
                intent.putExtra("duplicate", false);
                getContext().sendBroadcast(intent);
            } else {
                Intent shortcutIntent = new Intent(getContext(), OTBActivity.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.setAction("android.intent.action.VIEW");

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                intent.putExtra("duplicate", false);
                getContext().sendBroadcast(intent);
            }
        } else if (key.equals("temp_unit")) {
            // The event carries no data, so subscribers must read the new unit from settings
            // themselves.
            TempUnitChangeEvent tempUnitChangeEvent = new TempUnitChangeEvent();
            EventBus.getDefault().post(tempUnitChangeEvent);
        }
    }

    // 权限申请(悬浮窗+使用情况访问权限)
    private void requestFloatingPermission() {
        // When isMiui reports true and overlay permission is missing, overlay is requested first;
        // usage access is then requested by the overlay watcher through postFloatingEvent.
        // Otherwise, on Lollipop and later, usage access is requested if it is missing. When there
        // is nothing to request, the enable statistic is logged straight away.
        Logger.log("MySettingFragment", "doFloatingPermissionRequest");
        if (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(getActivity())) {
            requestOverlayPermission();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!PermissionUtils.hasUsageAccess(getActivity())) {
                    requestUsagePermission();
                } else {
                    StatisticManager.logFloatingWindowEnabled(getActivity(), "setting_only_desktop");
                }
            } else {
                StatisticManager.logFloatingWindowEnabled(getActivity(), "setting_only_desktop");
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cleared so that a permission granted during this request triggers the follow-up even
            // if an earlier request already set the flag.
            overlayGranted = false;
            final AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            // The previous overlay watcher is stopped first, so repeated taps never leave more
            // than one listener registered.
            stopWatching(overlayOpListener);
            appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getActivity().getApplicationContext().getPackageName(), overlayOpListener = new AppOpsManager.OnOpChangedListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onOpChanged(String op, String packageName) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The watcher stops itself on its first notification, whether or not the
                        // op has become allowed.
                        appOps.stopWatchingMode(this);
                    }
                    if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED) {
                        // If usage access is still missing, usage=false brings the app forward and
                        // then opens the usage-access screen. If usage access is already held,
                        // usage=true only brings the app forward.
                        if (!PermissionUtils.hasUsageAccess(getActivity()) && !overlayGranted) {
                            overlayGranted = true;
                            //the screen overlay is granted
                            Logger.log("MySettingFragment", "overlays grant------>post event request usage permission");
                            postFloatingEvent(true, true, false, "Setting");
                        } else if (!overlayGranted) {
                            overlayGranted = true;
                            Logger.log("MySettingFragment", "overlays grant------>post event enable");
                            postFloatingEvent(true, true, true, "Setting");
                        }

                    }
                }
            });

            // Opens this package's overlay-permission screen. Its result arrives in
            // onActivityResult under OVERLAY_REQUEST_CODE.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), OVERLAY_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void requestUsagePermission() {
        Logger.log("MySettingFragment", "requestUsagePermission------>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cleared for the same reason as overlayGranted, so that each request can post its own
            // enable step.
            usageGranted = false;
            final AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
            // Replaces any earlier usage watcher so that only one listener is active at a time.
            stopWatching(usageOpListener);
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getActivity().getApplicationContext().getPackageName(), usageOpListener = new AppOpsManager.OnOpChangedListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onOpChanged(String op, String packageName) {
                    // Unlike the overlay watcher, this one ignores notifications where the mode is
                    // not allowed and keeps watching. It stops itself only once the mode is
                    // allowed.
                    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getActivity().getPackageName());
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        appOps.stopWatchingMode(this);
                        if (!usageGranted) {
                            usageGranted = true;
                            //the usage permission is granted
                            postFloatingEvent(true, true, true, "Setting");
                        }

                    }
                }
            });
            // The result of this screen arrives under USAGE_REQUEST_CODE, where it is checked
            // against the real permission state.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, USAGE_REQUEST_CODE);
            if (handler != null) {
                // Any guide message still pending is removed first, so that several quick requests
                // show the guide only once.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both watchers are stopped so that no callback reaches the fragment after it is
        // destroyed. The fields are then nulled, so a later stopWatching call does nothing.
        stopWatching(usageOpListener);
        stopWatching(overlayOpListener);
        usageOpListener = null;
        overlayOpListener = null;
    }

    /** Stops a permission watcher that a request started; the fragment is still attached. */
    private void stopWatching(AppOpsManager.OnOpChangedListener listener) {
        // The listener is null when no request of that kind has been made, or after onDestroy.
        if (listener != null) {
            ((AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("MySettingFragment", "onActivityResult---" + requestCode);
        // Both branches decide from the current permission state, not from resultCode. If usage
        // access was granted, the home-only flag is set. If it was denied, the flag is cleared,
        // the switch is unchecked and a reminder is shown.
        if (requestCode == USAGE_REQUEST_CODE) {
            if (PermissionUtils.hasUsageAccess(getActivity())) {
                Logger.log("MySettingFragment", "onActivityResult----usage permission grant");
                //the usage permission is granted, stat desktop type
                StatisticManager.logFloatingWindowEnabled(getActivity(), "setting_only_desktop");
                if (settingsStore != null) {
                    settingsStore.setFloatingOnlyHomeEnabled(true);
                }
            } else {
                Logger.log("MySettingFragment", "onActivityResult----usage permission deny");
                if (settingsStore != null) {
                    settingsStore.setFloatingOnlyHomeEnabled(false);
                }
                ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_only_home")).setChecked(false);
                showToast(R.string.permission_reminder_deny);
            }
        } else if (requestCode == OVERLAY_REQUEST_CODE) {
            // Acted on only when isMiui reports true, which matches the only path that opens the
            // overlay screen. If overlay was granted but usage access is missing, nothing changes
            // here: the overlay watcher requests usage access, and that result later arrives under
            // USAGE_REQUEST_CODE.
            if (PermissionUtils.isMiui()) {
                if (PermissionUtils.canDrawOverlays(getActivity())) {
                    if (PermissionUtils.hasUsageAccess(getActivity()) && settingsStore != null) {
                        //all ok
                        settingsStore.setFloatingOnlyHomeEnabled(true);
                    } else {
                        //wait usage result
                        Logger.log("MySettingFragment", "onActivityResult----overlay display grant back but usage disable");
                    }
                } else {
                    // Overlay permission was refused, so home-only is turned off in storage and on
                    // screen, just as in the usage-denied branch.
                    Logger.log("MySettingFragment", "onActivityResult----overlay display cancel");
                    //permission deny
                    if (settingsStore != null) {
                        settingsStore.setFloatingOnlyHomeEnabled(false);
                    }
                    ((SwitchPreferenceCompat) getPreferenceManager().findPreference("enable_floating_only_home")).setChecked(false);
                    showToast(R.string.permission_reminder_deny);
                }
            }
        }
    }

    private void showToast(int message) {
        // The first call builds the toast with the application context. Later calls only swap its
        // text and show it again.
        if (toast == null) {
            toast = Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Called by both watchers once an op becomes allowed. When checked is false, nothing happens.
     * For example, when overlay permission is granted but usage access is missing, the call (true,
     * true, false) first brings the app forward and then opens the usage-access screen.
     */
    public void postFloatingEvent(boolean openActivity, boolean checked, boolean usage, String source) {
        Logger.log("MySettingFragment", "on event floating display enable " + checked + "   usage:" + usage);
        if (checked) {
            //come back to app
            if (openActivity) {
                // Starts this fragment's own host activity class with CLEAR_TOP, which brings the
                // app back over the system settings screen that is still open.
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            //check usage permission
            if (!usage) {
                // Chains into the usage request, which starts its own watcher and the delayed
                // guide.
                requestUsagePermission();
            }
        }
    }
}
