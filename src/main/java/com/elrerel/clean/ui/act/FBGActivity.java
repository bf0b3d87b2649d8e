/*
 * Guide screen offering to turn on auto boost. Both buttons open HMActivity and close the guide,
 * but only the open button enables auto boost. Back does nothing, so the buttons are the way out.
 * The underlined notice opens PIActivity and keeps the guide open.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.Analytics;

public class FBGActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists from Lollipop on, and the draws-system-bar-backgrounds flag is
        // needed for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.start_bg));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fast_boost_guide);

        findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings appSettings = new AppSettings(FBGActivity.this);
                appSettings.setAutoBoostEnabled(true);

                Analytics.trackEnableClicked(v.getContext(), "EnableActivity");

                startActivity(new Intent(FBGActivity.this, HMActivity.class));
                finish();
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackGuideClosed(FBGActivity.this);

                startActivity(new Intent(FBGActivity.this, HMActivity.class));
                finish();
            }
        });

        TextView adNotice = (TextView) findViewById(R.id.ad_notice);
        SpannableString content = new SpannableString(adNotice.getText());
        // Underlines the notice's entire layout text; flag 0 applies no special span behaviour.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        adNotice.setText(content);
        adNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FBGActivity.this, PIActivity.class));
            }
        });

        Analytics.trackGuideShown(this);
    }

    @Override
    public void onBackPressed() {

    }
}
