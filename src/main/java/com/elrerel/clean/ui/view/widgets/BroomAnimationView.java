/*
 * Draws grey particles near the bottom and a broom hung from the top centre, driven by two
 * animators. The sweep animator rocks angle between -30 and 30 degrees for as long as it runs. The
 * finish animator takes particleScale from 1 to 0; when it ends normally it cancels the sweep and
 * calls the listener. release cancels both animators and nulls them, which is also what lets a
 * later startAnimation followed by finishAnimation play the end sequence again. onDraw reads only
 * angle and particleScale, so both animators feed the same frame.
 */
package com.elrerel.clean.ui.view.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.Random;

/**
 * Junk clean animation: a broom swings left and right over junk particles until
 * finishAnimation(); then the particles shrink away, the broom fades out and the listener is told
 * once.
 */
public class BroomAnimationView extends View {

    private static final int PARTICLE_COUNT = 12;

    public interface OnAnimOverListener {
        void onAnimOver();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The accent colour's own alpha is scaled by particleScale in onDraw, so a translucent colour
     * fades from its own opacity.
     */
    private final int broomColor;
    /** x, y and radius of each particle as fractions of the view size. */
    private final float[][] particles = new float[PARTICLE_COUNT][3];
    private ValueAnimator sweepAnimator;
    /**
     * Stays non-null after the end sequence finishes, which is what blocks repeat finishAnimation
     * calls until release runs.
     */
    private ValueAnimator finishAnimator;
    private OnAnimOverListener listener;
    /**
     * Current broom rotation in degrees, between -30 and 30.
     */
    private float angle;
    /**
     * 1 at rest and falls to 0 during the finish. It scales both the particle radii and the broom
     * alpha.
     */
    private float particleScale = 1f;

    public BroomAnimationView(Context context) {
        this(context, null);
    }

    public BroomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        broomColor = ContextCompat.getColor(context, R.color.colorAccent);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The fixed seed gives the same particle layout on every instance and every run.
        Random random = new Random(3);
        for (float[] particle : particles) {
            // x falls in 0.2 to 0.8 of the width, y in 0.78 to 0.93 of the height, and radius in
            // 0.01 to 0.025 of the smaller side. For example, on a 400 by 400 view the radii run
            // from 4 to 10 px.
            particle[0] = 0.2f + 0.6f * random.nextFloat();
            particle[1] = 0.78f + 0.15f * random.nextFloat();
            particle[2] = 0.01f + 0.015f * random.nextFloat();
        }
    }

    public void setOnAnimOverListener(OnAnimOverListener listener) {
        this.listener = listener;
    }

    public void startAnimation() {
        // Drops any earlier run, finished or not, so the finish sequence can fire again for this
        // run.
        release();
        // Restores full-size particles and an opaque broom after an earlier finish.
        particleScale = 1f;
        sweepAnimator = ValueAnimator.ofFloat(-30f, 30f);
        sweepAnimator.setDuration(500);
        // INFINITE with REVERSE swings from -30 to 30 and back, 500 ms each way, until cancelled.
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweepAnimator.start();
    }

    /**
     * Plays the end sequence once; a second call while it runs or after it is ignored.
     */
    public void finishAnimation() {
        if (finishAnimator != null) {
            return;
        }
        finishAnimator = ValueAnimator.ofFloat(1f, 0f);
        finishAnimator.setDuration(600);
        // Accelerating, so the shrink starts slowly and speeds up towards the end.
        finishAnimator.setInterpolator(new AccelerateInterpolator());
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                particleScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            // Android animators call onAnimationEnd after onAnimationCancel, so this flag keeps
            // release from reaching the listener.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (sweepAnimator != null) {
                    // The swing stops only once the particles are gone; angle freezes at its last
                    // value.
                    sweepAnimator.cancel();
                }
                if (listener != null) {
                    listener.onAnimOver();
                }
            }
        });
        finishAnimator.start();
    }

    /** Cancels both animators; the listener is not called. */
    public void release() {
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
            sweepAnimator = null;
        }
        if (finishAnimator != null) {
            finishAnimator.cancel();
            finishAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // size is the smaller side, so circles and stroke scale evenly in non-square views.
        float w = getWidth(), h = getHeight(), size = Math.min(w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // At particleScale 0 every radius is zero, so the particles vanish by the end of the
        // finish.
        for (float[] particle : particles) {
            canvas.drawCircle(particle[0] * w, particle[1] * h, particle[2] * size * particleScale, paint);
        }
        // The broom hangs from a pivot at the top centre and swings like a pendulum.
        float cx = w / 2f, top = h * 0.1f;
        canvas.save();
        // The rotation about the pivot affects only what is drawn before restore, so the particles
        // stay still.
        canvas.rotate(angle, cx, top);
        paint.setColor(broomColor);
        // Must follow setColor, which resets alpha. For example, alpha 255 at particleScale 0.5
        // gives 128.
        paint.setAlpha(Math.round(Color.alpha(broomColor) * particleScale));
        paint.setStrokeWidth(size * 0.03f);
        // The handle runs from the pivot down to 62 percent of the height. The head fills 62 to 75
        // percent, just above the particles, which start at 78 percent.
        canvas.drawLine(cx, top, cx, h * 0.62f, paint);
        canvas.drawRect(cx - size * 0.12f, h * 0.62f, cx + size * 0.12f, h * 0.75f, paint);
        canvas.restore();
    }
}
