package com.elrerel.clean.ui.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * White snowflakes falling and drifting over the cooler fan. The view is activated while it
 * runs, which is what the cooler screen checks before stopAnimation().
 */
public class SnowView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int FLAKE_COUNT = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x, start phase, speed and radius of each flake, as fractions. */
    private final float[][] flakes = new float[FLAKE_COUNT][4];
    private ValueAnimator animator;
    private float time;

    public SnowView(Context context) {
        this(context, null);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        Random random = new Random(5);
        for (float[] flake : flakes) {
            flake[0] = random.nextFloat();
            flake[1] = random.nextFloat();
            flake[2] = 1f + random.nextInt(2);
            flake[3] = 0.008f + 0.012f * random.nextFloat();
        }
    }

    public void startAnimation() {
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.start();
        setActivated(true);
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setActivated(false);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        time = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), size = Math.min(w, h);
        for (float[] flake : flakes) {
            // Whole-number speeds keep each fall seamless when the animator repeats.
            float t = (flake[1] + time * flake[2]) % 1f;
            float x = flake[0] * w + (float) Math.sin(2 * Math.PI * t + flake[1] * 6) * size * 0.03f;
            paint.setAlpha((int) (255 * Math.sin(Math.PI * t)));
            canvas.drawCircle(x, t * h, flake[3] * size, paint);
        }
    }
}
