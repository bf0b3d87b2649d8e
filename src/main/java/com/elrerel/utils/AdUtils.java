package com.elrerel.utils;

import android.content.Context;

import java.util.Random;

/**
 * Random rolls for the ad configs and dp conversion. The ctr methods all roll the same percent,
 * taken from a native pid's "extra": true means the whole ad card is registered as clickable,
 * false only its call-to-action button.
 */
public class AdUtils {

    private static final Random RANDOM = new Random();

    /**
     * Uniform in [0, n); -1 when n is not positive, which callers treat as out of range.
     */
    public static int randomInt(int n) {
        return n > 0 ? RANDOM.nextInt(n) : -1;
    }

    /**
     * True with the given chance in percent: 0 or less never, 100 or more always.
     */
    public static boolean chance(int percent) {
        return RANDOM.nextInt(100) < percent;
    }

    public static boolean checkPercent(int percent) {
        return chance(percent);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Rolls the ctr percent in extra; null, blank or not a number counts as 0.
     */
    public static boolean isHighCtr(String extra) {
        int percent = 0;
        if (extra != null) {
            try {
                percent = Integer.parseInt(extra.trim());
            } catch (NumberFormatException e) {
                percent = 0;
            }
        }
        return chance(percent);
    }

    public static boolean isCtrHigh(String extra) {
        return isHighCtr(extra);
    }

    public static boolean isCtrAboveThreshold(String extra) {
        return isHighCtr(extra);
    }

    public static boolean isValidCtr(String extra) {
        return isHighCtr(extra);
    }

    public static boolean isEnabled(String extra) {
        return isHighCtr(extra);
    }

    public static boolean isFullClickEnabled(String extra) {
        return isHighCtr(extra);
    }

    public static boolean parseConfig(String extra) {
        return isHighCtr(extra);
    }
}
