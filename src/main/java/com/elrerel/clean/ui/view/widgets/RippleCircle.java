/*
 * Models one ripple: a circle, optionally with a bitmap drawn inside it, that moves in a straight
 * line from a start point to an end point while its white fill fades out. startAnimation drives a
 * 0-to-1 ValueAnimator whose updates recompute position, colour and radius and then invalidate the
 * host view. The host's draw pass calls draw, and isFinished turns true once the animator ends.
 */
package com.elrerel.clean.ui.view.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class RippleCircle{

    private Bitmap bitmap;
    private float x, y;
    private float startX, startY;
    private float endX, endY;
    private float radius;
    private float maxRadius;

    private RectF bounds;

    private float startAlpha;
    private int tag;
    private int color;

    private boolean finished = false;
    private View view;
    private Matrix matrix = new Matrix();
    private ValueAnimator animator;

    /**
     * The bounds rectangle is allocated only when a bitmap is given, because draw uses it only in
     * that case.
     */
    RippleCircle(float bx, float by, float ex, float ey, float maxRadius, Bitmap bitmap, float startAlpha, int tag, View view) {
        this.endX = ex;
        this.endY = ey;
        this.maxRadius = maxRadius;
        this.startX = bx;
        this.startY = by;
        this.bitmap = bitmap;
        this.tag = tag;
        this.startAlpha = startAlpha;
        this.view = view;
        if (bitmap != null) {
            bounds = new RectF();
        }
    }

    void startAnimation() {
        animator = ValueAnimator.ofFloat(0f, 1.0f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // Position is interpolated linearly: with start x 0, end x 100 and val 0.25, x is
                // 25. Alpha falls from startAlpha to 0, so startAlpha is expected in 0..255 like
                // any argb channel.
                x = (endX - startX)*val + startX;
                y = (endY - startY)*val + startY;
                color = Color.argb(Math.round(startAlpha*(1f - val)), 255, 255, 255);
                if (bitmap != null) {
                    // With a bitmap, the circle shrinks from maxRadius to 0.4 × maxRadius; at val
                    // 0.5 the radius is 0.7 × maxRadius.
                    radius = (1f - 0.6f*val)*maxRadius;
                }
                else {
                    radius = maxRadius;
                }
                view.invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (bitmap != null) {
            animator.setDuration(1500);
            animator.setInterpolator(new AccelerateInterpolator(1.5f));
        }
        else {
            animator.setDuration(2000);
            animator.setInterpolator(new AccelerateInterpolator());
        }

        animator.start();
    }



    /**
     * Until the first update, color is 0 (fully transparent) and radius is 0, so nothing visible
     * is drawn. The bitmap is stretched into the circle's square bounding box, whose side is 2 ×
     * radius.
     */
    void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, paint);
        if (bitmap != null) {
            bounds.set(x-radius, y-radius, x+radius, y+radius);
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    public boolean isFinished() {
        return finished;
    }

}
