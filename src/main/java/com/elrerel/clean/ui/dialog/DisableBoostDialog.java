/*
 * Builds an AlertDialog whose text and turn-off action come from two package-private hooks,
 * message() and turnOff(), so a subclass in this package replaces both while keeping the buttons,
 * the null check and the finish.
 */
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
 * "Turn off" confirmation of the auto-boost screens (FBActivity, OTBActivity). Confirming turns
 * auto boost off and finishes the host activity; cancelling only dismisses.
 */
public class DisableBoostDialog extends DialogFragment {

    public static DisableBoostDialog newInstance() {
        return new DisableBoostDialog();
    }

    /**
     * Overridden to change the text; it is read once, when onCreateDialog builds the dialog.
     */
    int message() {
        return R.string.dialog_disable_boost_content;
    }

    /**
     * Writes the setting first, then reports the event tagged with the host activity's simple
     * class name.
     */
    void turnOff(Activity activity) {
        new AppSettings(activity).setAutoBoostEnabled(false);
        StatisticManager.reportDisableAutoBoost(activity, activity.getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message())
                .setPositiveButton(R.string.btn_turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        // A click after the fragment is detached gets null here; then no setting
                        // changes and nothing finishes.
                        if (activity == null) {
                            return;
                        }
                        turnOff(activity);
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
