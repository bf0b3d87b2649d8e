/*
 * Shows a dialog whose message contains an app name in a highlighted style, with two buttons: btn1
 * just closes it, while btn2 starts LockMasterActivity, reports a statistic and then closes it.
 * Closing by any route finishes the hosting activity in onDismiss, so the host ends together with
 * the dialog.
 */
package com.elrerel.clean.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.activities.LockMasterActivity;
import com.elrerel.utils.stats.StatisticManager;

public class AppInstallDialog extends DialogFragment {

    private String appName;

    /**
     * The name travels in the arguments bundle, which the fragment framework keeps across
     * recreation, rather than only in a field.
     */
    public static AppInstallDialog newInstance(String appName) {
        AppInstallDialog installDialog = new AppInstallDialog();
        Bundle bundle = new Bundle();
        bundle.putString("appName",appName);
        installDialog.setArguments(bundle);
        return installDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments leave appName null; buildContent then turns it into an empty string
        // and applies no highlight.
        if(getArguments() != null) {
            appName = getArguments().getString("appName");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.d_app_install, null);
        TextView contentText = (TextView) view.findViewById(R.id.item_content);
        contentText.setText(buildContent());

        builder.setView(view);

        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only when an activity is attached and not destroyed (isDestroyed
                // exists from API 17, hence the version check) and a fragment manager exists;
                // dismissAllowingStateLoss does not fail if state was already saved.
                if(getActivity() != null &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !getActivity().isDestroyed())) &&
                        getFragmentManager() != null) {
                    dismissAllowingStateLoss();
                }

            }
        });

        view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started before dismissal, because dismissing finishes the host
                // through onDismiss.
                startActivity(new Intent(getActivity(),LockMasterActivity.class));
                StatisticManager.reportConfig("app_install","btn_click_ok");
                if(getActivity() != null &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !getActivity().isDestroyed()) ) &&
                        getFragmentManager() != null) {
                    dismissAllowingStateLoss();
                }

            }
        });


        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishing the host here means any dismissal, including back or an outside touch, ends
        // the activity; the exception is swallowed so that a detached fragment, where getActivity
        // returns null, does not crash.
        super.onDismiss(dialog);
        try {
            getActivity().finish();
        } catch (Exception e) {
        }
    }

    /**
     * Formats the string resource with the name, then styles the first occurrence of the name in
     * the result. For example, the name "Maps" in formatted text "Lock Maps?" gives index 5 and a
     * span from 5 to 9; if the name is not found, no span is set.
     */
    private SpannableStringBuilder buildContent() {
        TextAppearanceSpan styleSpan = new TextAppearanceSpan(getContext(),R.style.NotificationCriticalInfo);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if(appName == null) {
            appName = "";
        }
        spannableStringBuilder.append(getResources().getString(R.string.dialog_app_install_content,appName));
        if(!TextUtils.isEmpty(appName)) {
            int index = spannableStringBuilder.toString().indexOf(appName);
            if(index >= 0)
                spannableStringBuilder.setSpan(styleSpan,index,index + appName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}
