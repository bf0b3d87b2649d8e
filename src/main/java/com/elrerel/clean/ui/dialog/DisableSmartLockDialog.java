package com.elrerel.clean.ui.dialog;

import android.app.Activity;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

/**
 * "Turn off" confirmation of the charging lock screen. Confirming turns the smart (screen) lock
 * off and finishes the host activity; cancelling only dismisses.
 */
public class DisableSmartLockDialog extends DisableBoostDialog {

    public static DisableSmartLockDialog newInstance() {
        return new DisableSmartLockDialog();
    }

    @Override
    int message() {
        return R.string.dialog_disable_smart_lock_content;
    }

    @Override
    void turnOff(Activity activity) {
        new AppSettings(activity).setScreenLockEnabled(false);
        StatisticManager.reportDisableSmartLock(activity, "ChargingLock");
    }
}
