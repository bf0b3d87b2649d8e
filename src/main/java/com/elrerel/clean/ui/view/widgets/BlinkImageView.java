package com.elrerel.clean.ui.view.widgets;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * An ImageView whose alpha can blink between a minimum and a maximum value.
 */
public class BlinkImageView extends AppCompatImageView
        implements ValueAnimator.AnimatorUpdateListener {

    private int minAlpha;
    private int maxAlpha;
    private int duration;
    ValueAnimator animator;
    private boolean running = false;

    /**
     * Create a new instance of an {@link BlinkImageView}.
     *
     * @param context a reference to a {@link Context} object
     * @param attrs   a reference to an {@link AttributeSet} XML tag indicating view arguments
     */
    public BlinkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.BlinkImageView, 0, 0);
        try {

            // blinkAutoStart is not read. Alphas are 0 to 255, duration in milliseconds.
            minAlpha = a.getInteger(R.styleable.BlinkImageView_blinkAlphaLow, 63);
            maxAlpha = a.getInteger(R.styleable.BlinkImageView_blinkAlphaPeak, 255);
            duration = a.getInteger(R.styleable.BlinkImageView_blinkDuration, 800);

        } finally {
            a.recycle();
        }

        // Dividing by 256 maps 255 to about 0.996 and 63 to about 0.246.
        setAlpha(minAlpha / 256.0f);
    }


    public void startBlink() {
        // The guard keeps repeated starts from stacking a second animator.
        if (!running) {
            animator = ValueAnimator.ofObject(new IntEvaluator(), minAlpha, maxAlpha);
            // Goes from min to max and back forever, each leg taking duration.
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(this);
            animator.start();
            running = true;
        }
    }

    public void stopBlink() {
        if (running) {
            // Removed before end() so the jump to maxAlpha is not applied; alpha keeps its last
            // animated value.
            animator.removeUpdateListener(this);
            animator.end();
            postInvalidate();
            running = false;
        }
    }

    public void setFullAlpha() {
        setAlpha(1f);
    }

    public void restoreMinAlpha() {
        setAlpha(minAlpha / 256.0f);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        setAlpha(((Integer) valueAnimator.getAnimatedValue()) / 256.0f);
    }
}
