/*
 * Shows a dialog whose message contains an app name in a highlighted style, with two buttons: btn1
 * only closes it, while btn2 starts CJActivity, reports a statistic and closes it. Any dismissal
 * finishes the hosting activity through onDismiss, so the host ends with the dialog.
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

import com.elrerel.clean.ui.act.CJActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

public class AppUninstallDialog extends DialogFragment {

    private String appName;

    /**
     * The name is placed in the arguments bundle, which the fragment framework restores on
     * recreation, so onCreateDialog can read it back.
     */
    public static AppUninstallDialog newInstance(String appName) {
        AppUninstallDialog uninstallDialog = new AppUninstallDialog();
        Bundle bundle = new Bundle();
        bundle.putString("appName",appName);
        uninstallDialog.setArguments(bundle);
        return uninstallDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments appName stays null; buildContent replaces that with an empty string
        // and skips the highlight.
        if(getArguments() != null) {
            appName = getArguments().getString("appName");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.d_app_uninstall,null);
        TextView contentText = (TextView) view.findViewById(R.id.item_content);
        contentText.setText(buildContent());

        builder.setView(view);

        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only if an activity is attached and not destroyed (isDestroyed needs
                // API 17, hence the version split) and a fragment manager exists;
                // dismissAllowingStateLoss tolerates already-saved state.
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
                // The activity starts before dismissal, since dismissing finishes the host
                // activity via onDismiss.
                startActivity(new Intent(getActivity(), CJActivity.class));
                StatisticManager.reportConfig("app_uninstall","btn_click_ok");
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
        // Every dismissal, including back or an outside touch, ends the host activity here; the
        // exception is ignored so a detached fragment, whose getActivity returns null, does not
        // crash.
        super.onDismiss(dialog);
        try {
            getActivity().finish();
        } catch (Exception e) {
        }
    }

    /**
     * Formats the string resource with the name and styles its first occurrence. For example, the
     * name "Mail" in formatted text "Remove Mail?" gives index 7 and a span from 7 to 11; an empty
     * or unfound name leaves the text unstyled.
     */
    private SpannableStringBuilder buildContent() {
        TextAppearanceSpan styleSpan = new TextAppearanceSpan(getContext(),R.style.NotificationCriticalInfo);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if(appName == null) {
            appName = "";
        }
        spannableStringBuilder.append(getResources().getString(R.string.dialog_app_uninstall_content,appName));
        if(!TextUtils.isEmpty(appName)) {
            int index = spannableStringBuilder.toString().indexOf(appName);
            if(index >= 0)
                spannableStringBuilder.setSpan(styleSpan,index,index + appName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}
