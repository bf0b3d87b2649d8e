/*
 * Shows a bottom sheet that lists the running apps from RunningAppModel, with their combined
 * memory on a boost button and a countdown close button. Tapping boost, or letting the countdown
 * finish without the user closing, reports the choice and starts FBActivity in a new task. Every
 * path then dismisses the sheet and finishes this activity, and the sheet's dismiss listener
 * finishes it as well. The shared closedByUser flag stops the countdown from launching a boost
 * after the user has already acted.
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

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.memory.mod.running.RunningAppModel;
import com.elrerel.clean.ui.adapter.RunningAppAdapter;
import com.elrerel.clean.ui.view.widgets.CountDownCloseButton;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

public class BDActivity extends BActivity {

    /**
     * Set by the close and boost buttons and checked when the countdown ends.
     */
    private boolean closedByUser = false;
    List<RunningAppInfo> runningApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        closedByUser = false;
        final BottomSheetDialog sheet;
        runningApps = new ArrayList<>();
        // Copies the model's list, so the memory total, the title count and the adapter all use
        // the same snapshot.
        runningApps.addAll(RunningAppModel.INSTANCE.getRunningApps());
        sheet = new BottomSheetDialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.a_bottom_dialog, null);
        sheet.setContentView(contentView);
        // Every dismissal, including a cancel by the back key, finishes the activity, so it never
        // stays open without its sheet.
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.bottom_sheet_recycle_view);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        TextView title = (TextView) contentView.findViewById(R.id.fast_boost_bottom_title);

        CountDownCloseButton countDownCloseButton = (CountDownCloseButton) contentView.findViewById(R.id.btn_close);
        // The close and countdown listeners are attached only when the layout contains the button;
        // without it nothing closes or boosts on its own.
        if (countDownCloseButton != null) {
            countDownCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closedByUser = true;
                    StatisticManager.reportAutoBoostClose(view.getContext());
                    // Exceptions from dismiss are swallowed so that the finish call below still
                    // runs.
                    try {
                        if (sheet != null && sheet.isShowing()) {
                            sheet.dismiss();
                        }
                    } catch (IllegalArgumentException e) {
                    } catch (Exception e1) {
                    }
                    finish();
                }
            });
            countDownCloseButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    // If the user already closed the sheet or boosted, the finished countdown does
                    // nothing.
                    if (!closedByUser) {
                        startFastBoost("SkipOver");
                        try {
                            if (sheet != null && sheet.isShowing()) {
                                sheet.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e1) {
                        }
                        finish();
                    }
                }
            });
            countDownCloseButton.startCountDown();
        }


        SpannableStringBuilder optBuilder = new SpannableStringBuilder();
        AppCompatTextView boostBtn = (AppCompatTextView) contentView.findViewById(R.id.boost_button);
        // The sizes are summed and then scaled by 1024 before formatting. For example, memSize
        // values of 2048 and 1024 sum to 3072, which becomes 3145728.
        long freeMemory = 0;
        for (RunningAppInfo app : runningApps) {
            freeMemory += app.memSize;
        }
        optBuilder.append(getResources().getString(R.string.card_action_mem)).append(" ").
                append(MemoryFormatter.formatSize(freeMemory * 1024L));

        boostBtn.setText(optBuilder);
        boostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag first keeps the countdown from starting a second boost if it
                // finishes while this click is handled.
                closedByUser = true;
                startFastBoost("ButtonClick");
                try {
                    if (sheet != null && sheet.isShowing()) {
                        sheet.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                } catch (Exception e1) {
                }
                finish();
            }
        });

        // A touch outside the sheet does not dismiss it, so it closes only through the buttons,
        // the countdown or a cancel.
        sheet.setCanceledOnTouchOutside(false);

        rv.setAdapter(new RunningAppAdapter(runningApps));
        // The sheet is not shown if the activity is already finishing.
        if (!isFinishing()) {
            sheet.show();
        }

        TextAppearanceSpan messageNumStyle = new TextAppearanceSpan(getApplicationContext(), R.style.BottomMessageNumStyle);
        TextAppearanceSpan messageTextStyle = new TextAppearanceSpan(getApplicationContext(), R.style.BottomContentTextStyle);
        // The title is built as the count followed by the label, each with its own text
        // appearance. For example, 5 apps gives "5" in the number style followed by the
        // bottom_sheet_title string.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append("" + runningApps.size());
        builder.setSpan(messageNumStyle, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = builder.length();
        builder.append(getApplicationContext().getResources().getString(R.string.bottom_sheet_title));
        builder.setSpan(messageTextStyle, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(builder);
        StatisticManager.reportAutoBoostShow(getApplicationContext());
    }

    /**
     * The entry_point argument goes only to the statistics report; FBActivity always receives
     * "BottomSheet" as its entry_point.
     */
    private void startFastBoost(String entry_point) {
        StatisticManager.reportAutoBoostClick(this,entry_point);
        Intent intent = new Intent(this, FBActivity.class);
        intent.putExtra("entry_point", "BottomSheet");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
        super.onDestroy();
    }
}
