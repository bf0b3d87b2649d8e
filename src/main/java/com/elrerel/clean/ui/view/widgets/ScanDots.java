package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * "Scanning..." ellipsis: three dots lighting up one after another. Starts when attached; stop()
 * or detaching ends it.
 */
public class ScanDots extends LoopView {

    private static final int DOT_COUNT = 3;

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
        loop(DOT_COUNT + 1, 1200);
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
