package com.elrerel.clean.res;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Attribute arrays for obtainStyledAttributes of the custom widgets. The views read them by raw
 * index, so each array lists its attrs (declared in res/values/attrs.xml) in index order, which
 * is also ascending id order.
 */
public final class Styleable {

    private Styleable() {
    }

    /** ArcRelativeLayout has no attributes of its own. */
    public static final int[] ArcRelativeLayout = {};

    public static final int[] BlinkImageView = {
            R.attr.blinkAlphaLow, R.attr.blinkAlphaPeak, R.attr.blinkAutoStart, R.attr.blinkDuration
    };

    public static final int[] AspectRatioImageView = {
            R.attr.xRatio, R.attr.yRatio
    };
}
