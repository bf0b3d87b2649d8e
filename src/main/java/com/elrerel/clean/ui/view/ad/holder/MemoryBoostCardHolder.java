/*
 * Holds the memory-boost card: RAM figures, temperature, status text, a dash container and five
 * buttons, each looked up once by id. The constructor does the rest with no further calls. It
 * chooses between btn4 and btn5 by Android version, starts a guide image bouncing in an endless
 * loop tied to the card's attach state, and widens the dash container's side padding on screens
 * wider than 360 dp.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.clean.ui.view.widgets.ArcRelativeLayout;
import com.elrerel.clean.ui.view.widgets.ScanDots;
import com.elrerel.cleaner.booster.security.memory.free.R;

public class MemoryBoostCardHolder extends RecyclerView.ViewHolder {

    public TextView ramPercentNum;
    public TextView ramPercentText;
    public View ramPercentInfo;
    public View boostBtnInfo;
    public TextView ramUsageInfo;
    public TextView homeTemp;
    public View btn1;
    public View btn2;
    public View btn3;
    public View btn4;
    public View btn5;
    public TextView textBoost;
    public ArcRelativeLayout dashContainer;
    public TextView deviceStatus;
    public ScanDots scanDots;
    private ObjectAnimator guideAnimator;
    private ImageView downGuide;

    public MemoryBoostCardHolder(View itemView) {
        super(itemView);
        ramPercentNum = (TextView) itemView.findViewById(R.id.ram_percent_num);
        ramPercentText = (TextView) itemView.findViewById(R.id.ram_percent_text);
        ramPercentInfo = itemView.findViewById(R.id.ram_percent_info);
        boostBtnInfo = itemView.findViewById(R.id.boost_btn_info);
        ramUsageInfo = (TextView) itemView.findViewById(R.id.ram_usage_info);
        homeTemp = (TextView) itemView.findViewById(R.id.home_temp);
        btn1 = itemView.findViewById(R.id.btn1);
        btn2 = itemView.findViewById(R.id.btn2);
        btn3 = itemView.findViewById(R.id.btn3);
        btn4 = itemView.findViewById(R.id.btn4);
        btn5 = itemView.findViewById(R.id.btn5);

        // On Android 6.0 (API 23) and lower, btn4 is shown and btn5 hidden. On later versions it
        // is the other way round.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.GONE);
        } else {
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.VISIBLE);
        }
        textBoost = (TextView) itemView.findViewById(R.id.text_boost);
        dashContainer = (ArcRelativeLayout) itemView.findViewById(R.id.dash_container);
        deviceStatus = (TextView) itemView.findViewById(R.id.device_status);
        scanDots = (ScanDots) itemView.findViewById(R.id.scanDots);

        downGuide = (ImageView) itemView.findViewById(R.id.down_guide);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the image's natural height before
        // any layout pass, so the bounce distance can be worked out right away.
        downGuide.measure(0, 0);
        // Moves up by half the measured height and back down. Example: a 40 px image goes 0, -20,
        // 0 over 1.5 s.
        guideAnimator = ObjectAnimator.ofFloat(downGuide, View.TRANSLATION_Y, 0, -(downGuide.getMeasuredHeight() / 2), 0);
        guideAnimator.setDuration(1500);
        guideAnimator.setInterpolator(new LinearInterpolator());
        guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        guideAnimator.setRepeatMode(ValueAnimator.RESTART);
        guideAnimator.start();
        // Restarts the bounce when the card is attached again and cancels it on detach. The
        // isStarted check prevents a second start while the first run is still going.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!guideAnimator.isStarted()) {
                    guideAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                guideAnimator.cancel();
            }
        });

        Context context = itemView.getContext();
        if (null != context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // dp is the screen width in density-independent pixels.
            float dp = dm.widthPixels / dm.density;
            float pixels = dm.heightPixels;
            // Above 360 dp, the extra width is split evenly between both sides and added to the
            // base padding. Example: 411 dp at density 2.625 adds (int)(2.625 × 51 / 2) = 66 px
            // per side.
            if (dp > 360) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.home_main_dash_horizontal_padding);
                int paddingNew = (int) (dm.density * (dp - 360) / 2);
                dashContainer.setPadding(padding + paddingNew, 0, padding + paddingNew, 0);
            }

        }
    }

}
