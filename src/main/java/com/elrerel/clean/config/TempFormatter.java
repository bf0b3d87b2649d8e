package com.elrerel.clean.config;

import android.content.Context;

import com.elrerel.clean.prefs.AppSettings;

public class TempFormatter {

    /**
     * Formats a Celsius value in the unit chosen in settings, with one decimal and the unit sign.
     * A delta (a temperature drop) converts without the 32 offset: a 5℃ drop is a 9℉ drop.
     */
    public static String format(Context context, float celsius, boolean isDelta) {
        if ("℃".equals(new AppSettings(context).getTempUnit())) {
            return String.format("%.1f℃", celsius);
        }
        float fahrenheit = isDelta ? celsius * 1.8f : toFahrenheit(celsius);
        return String.format("%.1f℉", fahrenheit);
    }

    public static float toFahrenheit(float celsius) {
        return celsius * 1.8f + 32;
    }
}
