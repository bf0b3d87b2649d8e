/*
 * Shows an install or uninstall dialog for the app name from the creating intent, with the
 * extra_dialog_type extra choosing which one. The dialog is shown from onResume, and a lookup by
 * tag keeps each resume from stacking a second copy.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.elrerel.clean.ui.dialog.AppInstallDialog;
import com.elrerel.clean.ui.dialog.AppUninstallDialog;

public class CADActivity extends BActivity {

    DialogFragment dialog;
    String appName;
    String dialogType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            // Both values stay null when the intent is missing, so onResume then shows nothing.
            dialogType = intent.getStringExtra("extra_dialog_type");
            appName  = intent.getStringExtra("extra_app_name");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Putting the constants first makes a null type safe, and any other or missing type shows
        // no dialog.
        if ("dialog_type_install".equals(dialogType)) {
            showInstallDialog();
        }
        else if("dialog_type_uninstall".equals(dialogType)) {
            showUninstallDialog();
        }


    }

    private void showInstallDialog() {
        // Skipped while the activity is finishing, or while a fragment tagged dialog_install is
        // still in the fragment manager.
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("dialog_install") == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            dialog = AppInstallDialog.newInstance(appName);
            dialog.show(fragmentManager,"dialog_install");
        }
    }

    private void showUninstallDialog() {
        // Same rule as the install dialog, keyed on the tag dialog_uninstall.
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("dialog_uninstall") == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            dialog = AppUninstallDialog.newInstance(appName);
            dialog.show(fragmentManager,"dialog_uninstall");
        }
    }
}
