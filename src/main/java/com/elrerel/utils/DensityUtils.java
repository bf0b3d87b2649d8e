/*
 * Converts dp to rounded pixels by delegating to AdUtils.dpToPx.
 */
package com.elrerel.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return AdUtils.dpToPx(context, dp);
    }
}
