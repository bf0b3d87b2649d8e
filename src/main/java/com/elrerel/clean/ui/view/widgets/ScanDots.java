package com.elrerel.clean.ui.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * "Scanning..." ellipsis: three dots lighting up one after another. Starts when attached; stop()
 * or detaching ends it.
 */
public class ScanDots extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int DOT_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public ScanDots(Context context) {
        this(context, null);
    }

    public ScanDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stop();
        animator = ValueAnimator.ofFloat(0f, DOT_COUNT + 1);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        phase = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
                resolveSize((int) (8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOT_COUNT;
        float r = Math.min(getHeight() / 2f, cell * 0.25f);
        // Dot i is shown once the phase passes i, so the row fills up and then empties again.
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setAlpha(phase >= i + 1 ? 255 : 60);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, r, paint);
        }
    }
}
