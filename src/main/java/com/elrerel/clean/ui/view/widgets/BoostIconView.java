package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Icon of the notification's boost toggle, rendered to a bitmap: a disc of the given radius, red
 * from 80 percent RAM, orange from 60, else the primary colour, with a white RAM ring and "NN%".
 */
public class BoostIconView extends CycleProgressView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int primaryColor;
    private int radius;
    private int percent;

    public BoostIconView(Context context) {
        super(context);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        trackColor = 0x55FFFFFF;
        setFillColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        setProgress(percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(percent >= 80 ? 0xFFE53935 : (percent >= 60 ? 0xFFFF9800 : primaryColor));
        canvas.drawCircle(cx, cy, radius, paint);
        // The ring sits inside the disc, sized from it rather than from the view.
        float scale = 1.6f * radius / Math.min(getWidth(), getHeight());
        canvas.save();
        canvas.scale(scale, scale, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
        textPaint.setTextSize(radius * 0.5f);
        canvas.drawText(percent + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
