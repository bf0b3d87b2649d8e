/*
 * Stores the time of the last no-fill under a caller-given key in the "fb_helper" preferences, and
 * hasRecentNoFill compares that time with the current clock.
 */
package com.elrerel.utils.ads;

import android.content.Context;
import android.content.SharedPreferences;
import com.elrerel.utils.log.Logger;

public class FbNoFillTracker {
    private SharedPreferences prefs;
    private String key;

    public FbNoFillTracker(Context context, String key) {
        prefs = context.getSharedPreferences("fb_helper", Context.MODE_PRIVATE);
        this.key = key;
    }

    public void recordNoFill() {
        Logger.i("FbHelper", "updateLastNoFillTime");
        // Stored as epoch milliseconds; apply() writes asynchronously, but later reads through the
        // same preferences see the new value.
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    // True if a no-fill was recorded within the last 30 seconds
    public boolean hasRecentNoFill() {
        // With no record the default of 0 makes diff the whole current time, far over the limit,
        // so the result is false; a clock set backwards gives a negative diff, which also counts
        // as recent.
        long diff = System.currentTimeMillis() - prefs.getLong(key, 0);
        Logger.i("FbNativeAdLoader", "hasNoFill = " + diff);
        return diff < 30000;
    }
}
