/*
 * Shows a single-button update prompt for the package named by the current ForceUpdateConfigure,
 * or this app's own package when there is none. A tap reports the event, opens that package's
 * store page and finishes the host activity.
 */
package com.elrerel.clean.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.remoteconf.config.ForceUpdateConfigure;
import com.elrerel.utils.stats.StatisticManager;

/**
 * Forced update (BActivity.checkForceUpdate). Not cancelable and with no other button: "Update"
 * opens the store page of the configured package and finishes the host activity, so the app
 * stays unusable until updated.
 */
public class UpdateDialog extends DialogFragment {

    public static UpdateDialog newInstance() {
        UpdateDialog dialog = new UpdateDialog();
        // Set on the fragment in the factory, so every caller gets a dialog that back presses and
        // outside touches cannot dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_update_content)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        // A tap after the fragment is detached gets null here; then nothing is
                        // reported, opened or finished.
                        if (activity == null) {
                            return;
                        }
                        StatisticManager.reportGotoUpdate(activity);
                        ForceUpdateConfigure configure = ForceUpdateConfigure.getCurrentConfigure();
                        String packageName = configure != null ? configure.packageName : activity.getPackageName();
                        // When no app handles the market scheme, the web store page is opened instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        // Reached after either link has been started, so the host activity closes
                        // whichever store page opens.
                        activity.finish();
                    }
                })
                .create();
    }
}
