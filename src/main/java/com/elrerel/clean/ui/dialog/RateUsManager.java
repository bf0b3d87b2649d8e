/*
 * Decides when to show a rating dialog and drives its buttons. Callers bump two counters in the
 * "rate_us" preferences, app opens and boost-or-clean runs, and maybeShowDialog shows the dialog
 * once either counter reaches 4, unless the country code is ID or the permanent opt-out flag is
 * set. Choosing 1 to 4 stars switches the buttons to a feedback email prompt, and 5 stars to a
 * store prompt; finishing either prompt sets the opt-out, while every dismissal resets both
 * counters.
 */
package com.elrerel.clean.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrerel.clean.config.CountryCodeUtils;
import com.elrerel.clean.ui.view.widgets.CustomRatingBar;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class RateUsManager {

    private AlertDialog dialog;
    private SharedPreferences prefs;
    private TextView ratingMessage;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Only create builds instances; each reads and writes the same rate_us file, so the counters
     * persist across instances.
     */
    private RateUsManager(Context context) {
        prefs = context.getSharedPreferences("rate_us",Context.MODE_PRIVATE);
    }

    public static RateUsManager create(Context context) {
        return new RateUsManager(context);
    }

    public void maybeShowDialog(Context context) {
        Logger.log("RateUs", "getUserCountry = " + CountryCodeUtils.getCountryCode(context));
        // The country check comes first and ignores case, so for code ID nothing is shown
        // regardless of the counters.
        if (!CountryCodeUtils.getCountryCode(context).equalsIgnoreCase("ID")) {
            if (!prefs.getBoolean("not_show_again",false))
                if (hasEnoughBoostOrClean() || shouldShowForOpenCount()) showDialog(context);
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Builds a new dialog on every call and replaces the dialog field, so getDialog returns the
     * latest one; this method does not check the opt-out flag or the counters itself.
     */
    public void showDialog(Context context) {
        View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.d_rating, null);

        // Resetting on every dismissal, whether by a button or by back, means the next showing
        // needs a counter to climb to 4 again.
        dialog = new AlertDialog.Builder(context,R.style.RateAlertDialogStyle).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetCounters();
            }
        }).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);

        positiveButton = (TextView) dialogView.findViewById(R.id.postive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later resets the counters here and again through the dismiss listener; the
                // opt-out stays unset, so the dialog can return.
                StatisticManager.reportRateUs("Later");
                resetCounters();
                dialog.dismiss();
            }
        });
        positiveButton.setText(context.getString(R.string.later));
        positiveButton.setTextColor(Color.BLACK);

        // The negative button gets no listener until a rating is chosen; the prompt methods then
        // make it visible and wire it.
        negativeButton = (TextView) dialogView.findViewById(R.id.negative_button);

        ratingMessage = (TextView) dialogView.findViewById(R.id.rating_msg);
        ratingMessage.setText(context.getString(R.string.try_to_rate_us_msg));

        CustomRatingBar librationRatingBar = (CustomRatingBar) dialogView.findViewById(R.id.ratingBar);
        librationRatingBar.setOnRatingChangeListener(new CustomRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int ratingCount) {
                // Ratings 1 to 4 lead to the feedback prompt, with the value captured for the
                // statistic, and 5 leads to the store prompt; any other value changes nothing.
                switch(ratingCount) {
                    case 1:
                        showFeedbackPrompt(1);
                        break;
                    case 2:
                        showFeedbackPrompt(2);
                        break;
                    case 3:
                        showFeedbackPrompt(3);
                        break;
                    case 4:
                        showFeedbackPrompt(4);
                        break;
                    case 5:
                        showFiveStarsPrompt(5);
                        break;
                }
            }
        });

        // The show statistic is sent before the activity check, so it is recorded even when the
        // dialog is not displayed.
        StatisticManager.reportRateUs("dialog show");

        // Only a non-finishing Activity can host the dialog; any other Context leaves it built but
        // not shown.
        if(context != null && context instanceof Activity && !((Activity) context).isFinishing())
            dialog.show();
    }

    private boolean shouldShowForOpenCount() {
        Log.d("RateUs","openAppFiveTimes " + prefs.getInt("open_app_times",0));
        // Threshold of 4: after four incrementAppOpenTimes calls since the last reset, the stored
        // value is 4 and this returns true.
        return prefs.getInt("open_app_times",0) >= 4;
    }

    public void incrementAppOpenTimes() {
        Log.d("RateUs","addAppOpenTimes");
        // Reads the count, adds one and writes it back; apply makes the new value visible in
        // memory immediately.
        int i = prefs.getInt("open_app_times",0);
        i++;
        prefs.edit().putInt("open_app_times",i).apply();
    }

    private boolean hasEnoughBoostOrClean() {
        Log.d("RateUs","boostOrCleanFiveTimes" + prefs.getInt("boost_or_clean_times",0));
        return prefs.getInt("boost_or_clean_times",0) >= 4;
    }

    public void incrementBoostOrCleanTimes() {
        int i = prefs.getInt("boost_or_clean_times",0);
        i++;
        prefs.edit().putInt("boost_or_clean_times",i).apply();
    }

    public void resetCounters() {
        prefs.edit().putInt("boost_or_clean_times",0).apply();
        prefs.edit().putInt("open_app_times",0).apply();
    }

    /**
     * Permanent: after this maybeShowDialog never shows the dialog again, though a direct
     * showDialog call still does.
     */
    public void disableShowAgain() {
        prefs.edit().putBoolean("not_show_again",true).apply();
    }

    /**
     * Rebinds the positive button to open the store; both buttons set the opt-out, and their
     * dismiss also resets the counters through the dismiss listener.
     */
    private void showFiveStarsPrompt(int ratingCount) {
        Context context = positiveButton.getContext();
        positiveButton.setText(context.getString(R.string.rate_us));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager.reportRateUs("Five Stars");

                dialog.dismiss();
                disableShowAgain();
                final Context context = view.getContext();
                // The market URI is tried first; if no app handles it, the web store page for the
                // same package is opened instead.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToFiveStarsMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                goToFiveStarsMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToFiveStarsMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager.reportRateUs("Five Stars Cancel");

                dialog.dismiss();
                disableShowAgain();
            }
        });

        ratingMessage.setText(context.getString(R.string.rateus_msg));
        positiveButton.setTextColor(
                context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * rating is final so the click listener can include it in the statistic text.
     */
    private void showFeedbackPrompt(final int rating) {
        Context context = positiveButton.getContext();

        positiveButton.setText(context.getString(R.string.feed_back));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager.reportRateUs("Not Five Stars Num = " + rating);

                dialog.dismiss();
                disableShowAgain();
                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
                // addresses.
                Uri uri = Uri.fromParts("mailto", "feedback@support.example", null);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                Intent chooserIntent = Intent.createChooser(intent, view.getContext().getResources().getString(R.string.email_us_title));
                view.getContext().startActivity(chooserIntent);
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager.reportRateUs("Not Five Stars Cancel");

                dialog.dismiss();
                disableShowAgain();
            }
        });
        ratingMessage.setText(context.getString(R.string.feedback_msg));
        positiveButton.setTextColor(
                context.getResources().getColor(R.color.colorPrimary));

    }

}
