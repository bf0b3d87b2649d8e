/*
 * Shows one guide screen where two checkboxes let the user enable auto boost and the smart lock
 * and charge monitor features, then moves on to the home screen. The open button applies the
 * checked options, each gated by its remote configuration, and reports each feature it enables.
 * The close button only reports the cancellation. Both buttons start HMActivity and finish this
 * screen. Back presses are ignored, which leaves the two buttons as the way forward.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.ChargeLockConfigure;
import com.elrerel.utils.stats.StatisticManager;

public class CombinedGuideActivity extends BActivity {

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Lollipop and later, the window draws its own status bar background in the start_bg
        // color. This is set before super.onCreate and the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.start_bg));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combined_guide);

        findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox autoBoostCheckbox = (CheckBox) findViewById(R.id.checkbox1);
                CheckBox smartLockBoostCheckbox = (CheckBox) findViewById(R.id.checkbox2);
                AppSettings settings = new AppSettings(CombinedGuideActivity.this);
                // Checkbox states are read at click time, not when the screen opens.
                if(autoBoostCheckbox.isChecked()) {
                    settings.setAutoBoostEnabled(true);
                    StatisticManager.reportEnableAutoBoost(v.getContext(), "EnableActivity");
                }
                // The second checkbox covers two features, and each is turned on only when its own
                // remote switch is enabled. If both switches are off, checking the box changes
                // nothing.
                if(smartLockBoostCheckbox.isChecked()) {
                    // 是否开启手机锁
                    if (ChargeLockConfigure.getCurrentConfigure().enable) {
                        settings.setScreenLockEnabled(true);
                        StatisticManager.reportEnableSmartLock(v.getContext(), "EnableActivity");
                    }
                    // 是否开启充电提示
                    if(ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
                        StatisticManager.reportEnableChargeMonitor(v.getContext(), "EnableActivity");
                        settings.setChargeMonitorEnabled(true);
                    }
                }
                startActivity(new Intent(CombinedGuideActivity.this, HMActivity.class));
                finish();
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only reports the cancellation; no setting is written.
                StatisticManager.reportCancelEnableAutoBoost(CombinedGuideActivity.this);
                startActivity(new Intent(CombinedGuideActivity.this, HMActivity.class));
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.ad_notice);
        SpannableString spanString = new SpannableString(textView.getText());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline spans the whole text, from 0 to its length, and is applied after the
        // layout has set that text.
        spanString.setSpan(underlineSpan, 0, spanString.length() , 0);
        textView.setText(spanString);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PIActivity without finishing, so returning from it lands back on this
                // guide.
                startActivity(new Intent(CombinedGuideActivity.this, PIActivity.class));
            }
        });
        // Entry is reported on each onCreate, including re-creation after a configuration change.
        StatisticManager.reportEnterEnableAutoBoost(this);
    }
}
