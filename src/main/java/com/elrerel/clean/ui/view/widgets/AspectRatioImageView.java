/*
 * Image view that keeps an xRatio:yRatio width-to-height proportion, read from XML attributes with
 * 1:1 as the default. When exactly one side is fixed by the parent and the other is open,
 * onMeasure derives the open side from the fixed one. In any other case it keeps the ordinary
 * image-view measurement. The setters only store the ratio and do not request a new layout.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * 控件：1、设置X轴和Y轴分辨率
 *      2、改变ImageView的宽或者高，按照设置的分辨率自动适配
 */
public class AspectRatioImageView extends AppCompatImageView {

    private int xRatio = 1;
    private int yRatio = 1;

    public AspectRatioImageView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public int getXRatio() {
        return xRatio;
    }

    public void setXRatio(int xRatio) {
        this.xRatio = xRatio;
    }

    public int getYRatio() {
        return yRatio;
    }

    public void setYRatio(int yRatio) {
        this.yRatio = yRatio;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AspectRatioImageView, 0, 0);
        try {

            xRatio = a.getInt(R.styleable.AspectRatioImageView_xRatio, 1);
            yRatio = a.getInt(R.styleable.AspectRatioImageView_yRatio, 1);

        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Fixed width, open height: height = width / xRatio * yRatio, truncated. With 16:9 and
        // width 1080 this gives 607.5, so 607.
        if (widthModel == MeasureSpec.EXACTLY
                && (heightModel == MeasureSpec.AT_MOST || heightModel == MeasureSpec.UNSPECIFIED)) {
            setMeasuredDimension(width, (int) ((double)width / (double)xRatio * (double)yRatio));
        } else if (heightModel == MeasureSpec.EXACTLY
                && (widthModel == MeasureSpec.AT_MOST || widthModel == MeasureSpec.UNSPECIFIED)) {
            // Fixed height, open width: width = height / yRatio * xRatio. With 16:9 and height
            // 900, 900 / 9 * 16 gives 1600.
            setMeasuredDimension((int) ((double)height / (double)yRatio * xRatio), height);
        } else {
            // Both sides fixed or both open: the ratio is not applied.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
