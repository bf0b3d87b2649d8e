/*
 * Draws a light grey circle with a grey X and a grey arc whose sweep follows progress.
 * startCountDown builds a linear animator from 0 to 1 that writes progress through this view's own
 * onAnimationUpdate. Only a normal end reaches the listener, because a cancel, from a restart or
 * from detaching, sets a flag first. The view measures to 32 dp unless the parent's spec says
 * otherwise.
 */
package com.elrerel.clean.ui.view.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Close button ("X" in a circle). After startCountDown() an arc sweeps round it for
 * COUNT_DOWN_MS, then the listener is told once. Taps go through the plain OnClickListener.
 */
public class CountDownCloseButton extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * One full turn of the arc takes 5 seconds.
     */
    private static final long COUNT_DOWN_MS = 5000;

    /**
     * Callers override either name: the button calls onCountDownFinished, which by default
     * forwards to onCountDown.
     */
    public interface OnCountDownListener {
        /**
         * A listener that overrides neither method leaves the end of the count-down silent.
         */
        default void onCountDownFinished() {
            onCountDown();
        }

        default void onCountDown() {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnCountDownListener listener;
    /**
     * Null until the first startCountDown; each later call replaces it.
     */
    private ValueAnimator animator;
    /**
     * Runs from 0 to 1 and is multiplied by 360 for the arc's sweep.
     */
    private float progress;

    public CountDownCloseButton(Context context) {
        this(context, null);
    }

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Cancelling the old run first sets its flag, so a restart never reports the abandoned
        // count-down.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(COUNT_DOWN_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per animator, so the new animator's listener starts clean after a restart.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel too, hence the flag
                // check.
                if (!canceled && listener != null) {
                    listener.onCountDownFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here means a button removed mid-count never reports a finish.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 32 dp; resolveSize lets an exact spec, or an at-most spec smaller than that,
        // win.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is 1/16 of the smaller side, and r subtracts one stroke so the ring stays
        // inside. For example, size 96 gives a stroke of 6 and r of 42.
        float stroke = size / 16f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        bounds.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.GRAY);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 draws a quarter
        // turn.
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
        // Each arm of the X reaches r/2.5 from the centre, for example 16.8 for r 42, well inside
        // the ring.
        float x = r / 2.5f;
        canvas.drawLine(cx - x, cy - x, cx + x, cy + x, paint);
        canvas.drawLine(cx - x, cy + x, cx + x, cy - x, paint);
    }
}
