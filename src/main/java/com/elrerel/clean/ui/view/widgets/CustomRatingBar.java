/*
 * Builds five equal-width ImageViews from the system star drawables in the constructor, all off at
 * first. Each star's click handler repaints all five from its captured rating and then reports
 * that rating. No rating field is kept, so the drawn stars are the only state.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Five stars in a row. A tap on star k fills stars 1..k and reports k (1..5) to the listener.
 */
public class CustomRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    public interface OnRatingChangeListener {
        void onRatingChanged(int ratingCount);
    }

    private OnRatingChangeListener listener;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // 1-based and captured per star, so the star at child index 2 reports 3.
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(android.R.drawable.btn_star_big_off);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // j < rating lights children 0 to rating-1. For example, rating 3 lights three
                    // and turns two off, so tapping a lower star also clears the higher ones.
                    for (int j = 0; j < STAR_COUNT; j++) {
                        ((ImageView) getChildAt(j)).setImageResource(j < rating
                                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
                    }
                    // Called on every tap, including a repeat tap on the same star.
                    if (listener != null) {
                        listener.onRatingChanged(rating);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among the stars.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
