/*
 * Builds a horizontal row of equally weighted TextView tabs and keeps one of them coloured.
 * setItems creates the tabs and then reapplies the stored selection. A tap, setSelectedItem and
 * onPageSelected all go through selectItem, and selectedIndex is the one piece of state those
 * paths share. Only the tap path calls the listener, so a listener that moves the pager gets no
 * second callback when onPageSelected echoes the change. Tabs must exist, through setItems, before
 * a selection has anything to colour.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Tab row under HMActivity's ViewPager: equal tabs of icon and label, the selected one in the
 * primary colour. A tap selects the tab and tells the listener; page changes of the pager only
 * move the selection.
 */
public class BottomNavigationBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** Labels of the three home pages, used when setItems gets no titles. */
    private static final String[] DEFAULT_TITLES = {"Home", "Tools", "Me"};

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Resolved once in the constructor; every unselected tab uses plain grey instead.
     */
    private final int selectedColor;
    private OnItemSelectedListener listener;
    /**
     * Survives setItems, so rebuilding the tabs restores the last selection, clamped to the new
     * tab count.
     */
    private int selectedIndex;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * One tab per title; with no titles the three built-in tabs. The flags are not shown.
     */
    public void setItems(int[] iconRes, int[] titleRes, boolean[] flags) {
        // Clears the old tabs first, so a repeated call replaces the row rather than appending to
        // it.
        removeAllViews();
        // A non-empty titleRes sets the count and DEFAULT_TITLES is never read. For example, four
        // titles give four tabs. An empty titleRes gives three tabs labelled from DEFAULT_TITLES.
        int count = titleRes.length > 0 ? titleRes.length : DEFAULT_TITLES.length;
        // 8 dp of vertical padding in pixels, for example 24 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Final copy so each click listener captures its own tab index rather than the loop
            // variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            if (i < titleRes.length) {
                tab.setText(titleRes[i]);
            } else {
                tab.setText(DEFAULT_TITLES[i]);
            }
            // Icons are optional per tab, so an iconRes shorter than the tab count leaves the
            // trailing tabs text-only.
            if (i < iconRes.length) {
                // The icon goes in the top slot, which selectItem reads back as compound drawable
                // index 1.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes[i], 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position, true);
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Keeps a stale index from pointing past the new last tab. For example, count 3 with
        // selectedIndex 5 selects tab 2.
        selectItem(Math.min(selectedIndex, count - 1), false);
    }

    /**
     * The position is stored unchecked. A position with no tab leaves every tab grey and skips the
     * animation, because getChildAt returns null.
     */
    public void selectItem(int position, boolean animate) {
        selectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int color = i == position ? selectedColor : Color.GRAY;
            tab.setTextColor(color);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) {
                // mutate gives this drawable its own state so the tint does not reach other users
                // of the same resource; SRC_IN keeps the icon's shape and replaces its colour.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        View selected = getChildAt(position);
        if (animate && selected != null) {
            // Starts at 85 percent and grows back to full size over 150 ms.
            selected.setScaleX(0.85f);
            selected.setScaleY(0.85f);
            selected.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }

    public void setSelectedItem(int position) {
        selectItem(position, false);
    }

    public int getSelectedItemIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pager swipes move the highlight without animating and without calling the listener.
     */
    @Override
    public void onPageSelected(int position) {
        selectItem(position, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
