/*
 * View that draws one bitmap centered in itself and spins it about the view center. A linear
 * animator sweeps a value from 0 to 4, and each update stores that value and invalidates, so
 * onDraw turns the bitmap 360 degrees times the value. startAnimation and stopAnimation start and
 * cancel that animator together with an animator set.
 */
package com.elrerel.clean.ui.view.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class BoostFanAnimationView extends View {
    private ValueAnimator spinAnimator;
    private float animatedValue;
    private Bitmap fanBitmap;
    private Matrix drawMatrix;
    private DisplayMetrics displayMetrics;
    private float measuredSize;
    private AnimatorSet animatorSet;
    private int measureCount = 0;

    public BoostFanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
        Log.d("view", displayMetrics.densityDpi + "");
        fanBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_cooler_circle);
        drawMatrix = new Matrix();
        animatorSet = new AnimatorSet();
        // One 4 s run turns the bitmap four times; 5 restarts make six runs, for 24 s and 24 turns
        // in all.
        spinAnimator = ObjectAnimator.ofFloat(0f, 4f);
        spinAnimator.setRepeatCount(5);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setDuration(4000l);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width from the first measure pass is kept; later passes leave measuredSize as
        // it was.
        measureCount++;
        if (measureCount == 1) {
            measuredSize = MeasureSpec.getSize(widthMeasureSpec);
            Log.d("view", measuredSize + "");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMatrix.reset();
        Log.d("view", fanBitmap.getWidth() + "");
        // Centers the bitmap using integer halves, then rotates it about the view center; for
        // example, a value of 1.5 gives 540 degrees.
        drawMatrix.postTranslate((getWidth() - fanBitmap.getWidth()) / 2, (getHeight() / 2) - fanBitmap.getHeight() / 2);
        drawMatrix.postRotate(360f * animatedValue, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(fanBitmap, drawMatrix, null);
    }

    public void startAnimation() {
        spinAnimator.start();
        animatorSet.start();
    }

    public void stopAnimation() {
        spinAnimator.cancel();
        animatorSet.cancel();
    }

}
