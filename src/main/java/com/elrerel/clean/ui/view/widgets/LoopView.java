/*
 * Base for looping views: a subclass calls loop to start a repeating ValueAnimator whose values
 * land in phase, and reads phase in its own onDraw. The fields are package-private so subclasses
 * in this package can set the paint colour and check animator.
 */
package com.elrerel.clean.ui.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A view redrawn by an endless linear animator: phase runs from 0 to the end value in each cycle.
 * stop() or detaching ends it.
 */
abstract class LoopView extends View implements ValueAnimator.AnimatorUpdateListener {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ValueAnimator animator;
    float phase;

    LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops any running loop first so only one animator feeds phase. The repeat mode stays
     * RESTART, so phase jumps back to 0 at each cycle.
     */
    void loop(float end, long durationMs) {
        stop();
        animator = ValueAnimator.ofFloat(0f, end);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Nulled so subclasses can test animator == null to see whether a loop is running.
            animator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        phase = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping first keeps an endless animator from invalidating a view that is no longer
        // attached.
        stop();
        super.onDetachedFromWindow();
    }
}
