/*
 * Relative layout that paints its whole area with a vertical linear gradient before its children
 * are drawn. The gradient shader depends on the height, so it is rebuilt in onSizeChanged, and in
 * setGradientColors once a height is known. Colors set before the first layout are stored and
 * applied when the size arrives. The fill path is cached and rebuilt on the first draw after each
 * size change.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class ArcRelativeLayout extends RelativeLayout{
    private int startColor;
    private int endColor;
    private Path arcPath;
    private Paint arcPaint;

    public ArcRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcRelativeLayout, 0, 0).recycle();

        startColor = context.getResources().getColor(R.color.green_start);
        endColor = context.getResources().getColor(R.color.green_end);
        // Layouts skip onDraw by default; clearing this flag lets the gradient be painted.
        setWillNotDraw(false);
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // With height 0 the gradient would collapse to a single line, so only the colors are kept
        // until onSizeChanged builds the shader.
        if (getHeight() != 0) {
            arcPaint.setShader(new LinearGradient(0f, 0f, 0f, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        arcPaint.setShader(new LinearGradient(0f, 0f, 0f, h, startColor, endColor, Shader.TileMode.CLAMP));
        arcPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Built at the first draw after each size change; onSizeChanged clears the old rectangle.
        if (arcPath == null) {
            arcPath = new Path();
            arcPath.reset();
            arcPath.moveTo(0, 0);
            arcPath.lineTo(0, height);
            arcPath.lineTo(width, height);
            arcPath.lineTo(width, 0);
            arcPath.lineTo(0, 0);
            arcPath.close();
        }
        canvas.save();
        canvas.drawPath(arcPath, arcPaint);
        canvas.restore();
    }
}
