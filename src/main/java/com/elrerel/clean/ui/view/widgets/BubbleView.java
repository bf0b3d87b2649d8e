package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Splash "loading" animation: a few bubbles rising from the bottom, growing and fading, one after
 * another. Runs while the view is shown; stops when hidden or detached.
 */
public class BubbleView extends LoopView {

    private static final int BUBBLE_COUNT = 5;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            if (animator == null) {
                loop(1f, 2000);
            }
        } else {
            stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float maxR = Math.min(w / (2f * BUBBLE_COUNT), h / 4f);
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            // Each bubble runs the same rise, shifted by its share of the cycle.
            float t = (phase + (float) i / BUBBLE_COUNT) % 1f;
            float r = maxR * (0.3f + 0.7f * t);
            paint.setAlpha((int) (255 * (1f - t)));
            canvas.drawCircle(w * (i + 0.5f) / BUBBLE_COUNT, h - r - (h - 2 * r) * t, r, paint);
        }
    }
}
