package com.elrerel.utils;

/**
 * The "whole ad view clickable" roll of AdUtils under the name FBActivity calls.
 */
public class AdClickConfig {

    public static boolean isWholeViewClickable(String extra) {
        return AdUtils.isHighCtr(extra);
    }
}
