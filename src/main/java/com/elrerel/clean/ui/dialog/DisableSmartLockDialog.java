package com.elrerel.clean.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

/**
 * "Turn off" confirmation of the charging lock screen. Confirming turns the smart (screen) lock
 * off and finishes the host activity; cancelling only dismisses.
 */
public class DisableSmartLockDialog extends DialogFragment {

    public static DisableSmartLockDialog newInstance() {
        return new DisableSmartLockDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_disable_smart_lock_content)
                .setPositiveButton(R.string.btn_turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        new AppSettings(activity).setScreenLockEnabled(false);
                        StatisticManager.reportDisableSmartLock(activity, "ChargingLock");
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
