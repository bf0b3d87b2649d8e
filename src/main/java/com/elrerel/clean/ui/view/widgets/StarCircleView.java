package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Star field in a circle behind the boost rocket: two layers of dots, each shifted vertically by
 * its own offset and wrapped round the view height, so the rocket seems to fly through stars.
 */
public class StarCircleView extends View {

    private static final int STARS_PER_LAYER = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    /** x, y and radius of each star as fractions of the view size; layer 0 first. */
    private final float[][] stars = new float[2 * STARS_PER_LAYER][3];
    private float offsetA, offsetB;

    public StarCircleView(Context context) {
        this(context, null);
    }

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        Random random = new Random(7);
        for (float[] star : stars) {
            star[0] = random.nextFloat();
            star[1] = random.nextFloat();
            star[2] = 0.004f + 0.008f * random.nextFloat();
        }
    }

    public void updateOffset(float offsetA, float offsetB) {
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (h == 0) {
            return;
        }
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        for (int i = 0; i < stars.length; i++) {
            float offset = i < STARS_PER_LAYER ? offsetA : offsetB;
            float y = ((stars[i][1] * h + offset) % h + h) % h;
            canvas.drawCircle(stars[i][0] * w, y, stars[i][2] * Math.min(w, h), paint);
        }
        canvas.restore();
    }
}
