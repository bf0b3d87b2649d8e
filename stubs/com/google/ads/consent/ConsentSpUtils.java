// Stand-in for the consent SDK wrapper (com.google.ads.consent): keeps the user's choice in
// SharedPreferences. a(Context) is true for personalised ads (no choice yet, or agreed);
// a(Context, int) stores 0 = agree, 1 = disagree.
package com.google.ads.consent;

import android.content.Context;

public class ConsentSpUtils {
    private static final String PREFS = "consent_sdk";
    private static final String KEY_STATUS = "consent_status";

    public static boolean a(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STATUS, 0) == 0;
    }

    public static void a(Context context, int status) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATUS, status).apply();
    }
}
