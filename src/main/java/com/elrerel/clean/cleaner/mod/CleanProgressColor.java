/*
 * Keeps one shared pair of gradient colours for the clean progress display: index 0 is the normal
 * pair and index 1 the warning pair. Changes between the pairs are animated over 1000 ms with
 * ArgbEvaluator, and each frame posts the current start and end colours as an IntPair over
 * EventBus. init must run first, because it fills the colour arrays and sets the context that
 * updateColorByProgress and checkNeedAnimate need. updateColorByProgress moves to the warning pair
 * at 70 percent or more, but only when the last boost was more than 300000 ms ago.
 * startColorAnimation animates back to normal and reset snaps back without animating.
 */
package com.elrerel.clean.cleaner.mod;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.clean.event.IntPair;
import com.elrerel.clean.prefs.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class CleanProgressColor {

    /**
     * Two entries each, filled by init: normal at index 0 and warning at index 1.
     */
    public int[] startColors;
    public int[] endColors;
    private int currentStartColor;
    private int currentEndColor;

    private int colorIndex;// 0 is normal color. 1 is warning for high memory usage

    private ValueAnimator startAnimator;
    private ValueAnimator endAnimator;
    private Context context;


    public int getStartColor() {
        return currentStartColor;
    }


    public int getEndColor() {
        return currentEndColor;
    }

    /**
     * True only when a context is set, the percentage is at least 70 and more than 300000 ms have
     * passed since the last boost. For example, 75 with a boost ten minutes ago gives true, while
     * 75 with a boost two minutes ago gives false.
     */
    public boolean checkNeedAnimate(int percentage) {
        boolean isNeedAnimate = false;
        if (this.context != null) {
            AppSettings appSettings = new AppSettings(this.context);
            if (appSettings != null && percentage >= 70 &&
                    (System.currentTimeMillis() - appSettings.getLastBoostTime() > 300000)) {
                isNeedAnimate = true;
            } else {
                isNeedAnimate = false;
            }
        }
        return isNeedAnimate;
    }


    private static CleanProgressColor instance;

    public static CleanProgressColor getInstance() {
        if (instance == null) {
            instance = new CleanProgressColor();
        }
        return instance;
    }

    /**
     * Acts only in the warning state. Earlier animators are cancelled so that only one animator
     * drives each colour. colorIndex becomes 0 at once rather than when the animation ends, so a
     * second call during the animation does nothing.
     */
    public void startColorAnimation() {
        if (colorIndex == 1) {
            if (startAnimator != null) {
                startAnimator.cancel();
            }

            startAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    startColors[colorIndex],
                    startColors[0]);
            startAnimator.setDuration(1000);
            startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentStartColor = (Integer) animation.getAnimatedValue();
                    // Each listener posts both colours, so one event pairs the colour this
                    // animator has reached with the other's latest value.
                    EventBus.getDefault().post(new IntPair(
                            currentStartColor, currentEndColor));
                }
            });
            startAnimator.start();

            if (endAnimator != null) {
                endAnimator.cancel();
            }
            endAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    endColors[colorIndex],
                    CleanProgressColor.getInstance().endColors[0]);
            endAnimator.setDuration(1000);
            endAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentEndColor = (Integer) animation.getAnimatedValue();
                    EventBus.getDefault().post(new IntPair(
                            currentStartColor, currentEndColor));
                }
            });
            endAnimator.start();
            colorIndex = 0;
        }

    }

    /**
     * Maps the percentage to a pair index: 69 gives 0 and 70 gives 1. It animates only when the
     * index differs from the current one and the last boost was more than 300000 ms ago; otherwise
     * nothing changes.
     */
    public void updateColorByProgress(int percentage) {
        if (this.context != null) {
            AppSettings appSettings = new AppSettings(this.context);
            if (appSettings != null &&
                    (System.currentTimeMillis() - appSettings.getLastBoostTime() > 300000)) {
                int index = percentage < 70 ? 0 : 1;
                if (index != colorIndex) {
                    if (startAnimator != null) {
                        startAnimator.cancel();
                    }

                    startAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                            startColors[colorIndex],
                            startColors[index]);
                    startAnimator.setDuration(1000);
                    startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            currentStartColor = (Integer) animation.getAnimatedValue();
                            EventBus.getDefault().post(new IntPair(
                                    currentStartColor, currentEndColor));
                        }
                    });
                    startAnimator.start();


                    if (endAnimator != null) {
                        endAnimator.cancel();
                    }
                    endAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                            endColors[colorIndex],
                            CleanProgressColor.getInstance().endColors[index]);
                    endAnimator.setDuration(1000);
                    endAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            currentEndColor = (Integer) animation.getAnimatedValue();
                            EventBus.getDefault().post(new IntPair(
                                    currentStartColor, currentEndColor));
                        }
                    });
                    endAnimator.start();

                    colorIndex = index;
                }
            }
        }
    }

    /**
     * Reads the four colours from resources and starts in the normal state, so the getters return
     * the normal pair straight away.
     */
    public void init(Context context) {
        startColors = new int[]{
                context.getResources().getColor(R.color.green_start),
                context.getResources().getColor(R.color.orange_start)
        };

        endColors = new int[]{
                context.getResources().getColor(R.color.green_end),
                context.getResources().getColor(R.color.orange_end)
        };

        colorIndex = 0;
        currentStartColor = startColors[colorIndex];
        currentEndColor = endColors[colorIndex];

        this.context = context;
    }

    /**
     * Returns to the normal pair without animating or posting an event. The null checks let it run
     * before init.
     */
    public void reset() {
        colorIndex = 0;
        if (startColors != null && startColors.length > 0) {
            currentStartColor = startColors[colorIndex];
        }
        if (endColors != null && endColors.length > 0) {
            currentEndColor = endColors[colorIndex];
        }
    }
}
