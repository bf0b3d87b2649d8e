/*
 * Draws a ring centred in the view and sized from its smaller side: a full track circle, then an
 * arc for progress. Subclasses share paint and trackColor. BoostIconView, for example, sets
 * trackColor and draws its filled disc with the same paint before calling this onDraw.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * A ring: a grey track and, from the top clockwise, an arc of progress percent in the fill colour.
 */
public class CycleProgressView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Translucent grey by default; protected so subclasses can replace it.
     */
    protected int trackColor = 0x33888888;
    private int fillColor;
    /**
     * Stored as a percent and turned into degrees at 3.6 per percent in onDraw.
     */
    private int progress;

    public CycleProgressView(Context context) {
        this(context, null);
    }

    public CycleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setProgress(int percent) {
        progress = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the smaller side, and r leaves half a stroke inside the edge.
        // For example, 200 px gives a stroke of 20 and r of 90.
        float stroke = size / 10f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2f;
        bounds.set(cx - r, cy - r, cx + r, cy + r);
        // Set on every frame because a subclass may have left the shared paint in FILL style.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(trackColor);
        canvas.drawOval(bounds, paint);
        paint.setColor(fillColor);
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
    }
}
