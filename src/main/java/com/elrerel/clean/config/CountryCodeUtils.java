/*
 * Gives a country code for the device, trying the telephony sources before the default locale.
 */
package com.elrerel.clean.config;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryCodeUtils {

    /**
     * Upper-case ISO 3166 code: the SIM's, else the network's, else the locale's; "" when none is
     * known, never null.
     */
    public static String getCountryCode(Context context) {
        String code = null;
        // Any exception from the telephony calls leads to the locale fallback.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getSimCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            code = null;
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the device language; for example, "gb"
        // becomes "GB".
        return code == null ? "" : code.toUpperCase(Locale.US);
    }
}
