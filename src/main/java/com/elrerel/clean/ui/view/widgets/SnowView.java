package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.Random;

/**
 * White snowflakes falling and drifting over the cooler fan. The view is activated while it
 * runs, which is what the cooler screen checks before stopAnimation().
 */
public class SnowView extends LoopView {

    private static final int FLAKE_COUNT = 20;

    /** x, start phase, speed and radius of each flake, as fractions. */
    private final float[][] flakes = new float[FLAKE_COUNT][4];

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
        loop(1f, 4000);
        setActivated(true);
    }

    public void stopAnimation() {
        stop();
    }

    @Override
    public void stop() {
        super.stop();
        setActivated(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), size = Math.min(w, h);
        for (float[] flake : flakes) {
            // Whole-number speeds keep each fall seamless when the animator repeats.
            float t = (flake[1] + phase * flake[2]) % 1f;
            float x = flake[0] * w + (float) Math.sin(2 * Math.PI * t + flake[1] * 6) * size * 0.03f;
            paint.setAlpha((int) (255 * Math.sin(Math.PI * t)));
            canvas.drawCircle(x, t * h, flake[3] * size, paint);
        }
    }
}
