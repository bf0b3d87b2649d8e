/*
 * Measures to 36 by 8 dp by default and draws three dots in equal cells, each lit when its index
 * is at most step. setStep is the only input and triggers a redraw; the default of -1 leaves every
 * dot dim.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Three dots in a row for a charging stage: step -1 lights none, step 0..2 lights dots 1..step+1
 * in the accent colour; the others stay dim.
 */
public class DotProgress extends View {

    private static final int DOT_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int litColor;
    /**
     * A step of 2 or more lights every dot, and anything below 0 lights none.
     */
    private int step = -1;

    public DotProgress(Context context) {
        this(context, null);
    }

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        litColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    public void setStep(int step) {
        this.step = step;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (36 * density), widthMeasureSpec),
                resolveSize((int) (8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOT_COUNT;
        // The radius is the smaller of half the height and 0.3 of a cell. For example, at 36 by 8
        // px the cells are 12 wide, so r is 3.6 rather than 4.
        float r = Math.min(getHeight() / 2f, cell * 0.3f);
        for (int i = 0; i < DOT_COUNT; i++) {
            // For example, step 1 lights dots 0 and 1; dim dots are translucent white.
            paint.setColor(i <= step ? litColor : 0x66FFFFFF);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, r, paint);
        }
    }
}
