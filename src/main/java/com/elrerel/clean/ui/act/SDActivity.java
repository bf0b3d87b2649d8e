/*
 * Shows running apps from AppKillHelper in a horizontal list inside a bottom-sheet dialog, and the
 * activity lives only as long as that dialog. The dialog can end in three ways: the close button
 * reports a close, the start button opens the battery saver screen, and when the close button's
 * countdown runs out with no click it also opens that screen. The shared userClicked flag keeps
 * the countdown from acting after the user has pressed a button. If there are no running apps, the
 * dialog is dismissed and the activity finishes at once.
 */
package com.elrerel.clean.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrerel.clean.cleaner.mod.AppKillHelper;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.ui.adapter.RunningAppAdapter;
import com.elrerel.clean.ui.view.widgets.CountDownCloseButton;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the dialog only, and every path through it ends in finish().
 */
public class SDActivity extends BActivity {
    private List<RunningAppInfo> apps = new ArrayList<RunningAppInfo>();
    private RecyclerView recyclerView;
    private CountDownCloseButton closeButton;
    private AppCompatTextView startButton;
    private TextView titleView;
    /**
     * Set by both buttons so that a later countdown callback does nothing.
     */
    private boolean userClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        userClicked = false;
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.a_saver_dialog, null);
        dialog.setContentView(view);
        // Any dismissal, whether by a button, back or code, finishes the activity, so it never
        // stays open without its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.bottom_sheet_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titleView = (TextView) view.findViewById(R.id.bottom_dialog_title);

        //btn close
        closeButton = (CountDownCloseButton) view.findViewById(R.id.btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set first so a countdown callback arriving afterwards sees the click and
                    // does not also open the saver screen.
                    userClicked = true;
                    if (!isFinishing()) {
                        // Any exception from dismiss is swallowed so the close report and finish()
                        // still run.
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e2) {
                        }
                        StatisticManager.reportSaverDialogClose(v.getContext());
                        finish();
                    }
                }
            });
            closeButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {

                @Override
                public void onCountDown() {
                    // Acts only when neither button was pressed and the activity is not already
                    // finishing.
                    if (!userClicked && !isFinishing()) {
                        StatisticManager.logSaverAction(SDActivity.this, "SkipOver");
                        openBatterySaverHome();
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e2) {
                        }
                        finish();
                    }
                }
            });
            // Started only after the countdown listener is set, so expiry always reaches it.
            closeButton.startCountDown();
        }

        //btn optimize
        startButton = (AppCompatTextView) view.findViewById(R.id.start_button);
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClicked = true;
                    if (!isFinishing()) {
                        StatisticManager.logSaverAction(v.getContext(), "ButtonClick");
                        openBatterySaverHome();
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e2) {
                        }
                        finish();
                    }
                }
            });
        }

        // Outside touches cannot close the sheet, so it ends only through the buttons, the
        // countdown or back.
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }

        // The adapter is built on this field list, not on the cached list returned by
        // AppKillHelper.
        apps.clear();
        List<RunningAppInfo> appsCache = AppKillHelper.getRunningApps();
        apps.addAll(appsCache);

        // With 3 running apps the button text becomes common_btn_text formatted with
        // battery_btn_text, "3" and an empty string.
        if (apps.size() > 0 && !isFinishing()) {
            if (startButton != null) {
                startButton.setText(getString(
                        R.string.common_btn_text,
                        getString(R.string.battery_btn_text),
                        String.valueOf(apps.size()), ""
                ));
            }
            showSaverMessage(AppKillHelper.getSavedTime());
            recyclerView.setAdapter(new RunningAppAdapter(apps));
            StatisticManager.reportSaverDialogShow(getApplicationContext());
        } else {
            // The dialog may already be showing from the show() call above; dismissing it also
            // runs the dismiss listener.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        }
    }

    /**
     * SINGLE_TOP lets an HMActivity already on top take this intent instead of starting a second
     * copy, and the two extras say which screen to open and where the request came from.
     */
    private void openBatterySaverHome() {
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "BatterySaver");
        intent.putExtra("entry_point", "auto_battery_saver");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * count only picks the branch; the number shown is read again from
     * AppKillHelper.getSavedTime(). For a positive count the title is the prefix, then the number,
     * then the unit, each under its own text style.
     */
    private void showSaverMessage(int count) {
        if (!isFinishing()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            TextAppearanceSpan textSpan = new TextAppearanceSpan(this, R.style.BottomContentTextStyle);
            if (count > 0) {
                int pos;
                TextAppearanceSpan numSpan = new TextAppearanceSpan(this, R.style.SaverMessageNumStyle);
                pos = ssb.length();
                ssb.append(getString(R.string.battery_save_message_prefix));
                ssb.setSpan(textSpan, pos, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                pos = ssb.length();
                ssb.append(String.valueOf(AppKillHelper.getSavedTime()));
                ssb.setSpan(numSpan, pos, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                pos = ssb.length();
                ssb.append(getString(R.string.battery_save_message_time_unit));
                // A new span is needed here because setting the same span object again would move
                // it off the prefix.
                ssb.setSpan(new TextAppearanceSpan(this, R.style.BottomContentTextStyle), pos, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                int start = ssb.length();
                ssb.append(getString(R.string.battery_save_result_ok));
                ssb.setSpan(textSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (titleView != null) {
                titleView.setText(ssb);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Zero for both animations means no exit transition.
        overridePendingTransition(0, 0);
        super.onDestroy();
    }
}
