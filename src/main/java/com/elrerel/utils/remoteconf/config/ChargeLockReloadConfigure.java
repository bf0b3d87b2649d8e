/*
 * Parses charge-lock reload settings (an enable flag, a count and an interval) from
 * ConfContainerHolderSingleton's JSON text and caches them until the text changes. A default with
 * everything off or 0 is used until a parse succeeds.
 */
package com.elrerel.utils.remoteconf.config;

import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeLockReloadConfigure {

    private static final String TAG = "ChargeLockReloadConfigure";

    private static ChargeLockReloadConfigure sCurrentConfigure;
    private static String sRawConfigure;

    public final boolean enable;

    public final int maxCount;

    public final long interval;

    private ChargeLockReloadConfigure(String rawConfigure) throws JSONException {
        JSONObject json = new JSONObject(rawConfigure);
        // The keys here are full words rather than the short keys the sibling configs use, e.g.
        // {"enable":1,"maxcount":2} gives enable true, maxCount 2, interval 0.
        enable = json.optInt("enable", 0) != 0;

        maxCount = json.optInt("maxcount", 0);

        interval = json.optLong("interval", 0);
    }

    private ChargeLockReloadConfigure() {
        enable = false;
        maxCount = 0;
        interval = 0;
    }

    public static synchronized ChargeLockReloadConfigure getCurrentConfigure() {
        String rawConfigure = ConfContainerHolderSingleton.getChargeLockReloadConfig();
        // Null text never replaces stored text. While nothing is stored, every call tries again.
        if (sRawConfigure == null ||
                (rawConfigure != null && !sRawConfigure.equals(rawConfigure))) {
            // The text is stored before parsing, so failing text is not retried until it changes.
            sRawConfigure = rawConfigure;
            try {
                sCurrentConfigure = new ChargeLockReloadConfigure(sRawConfigure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new ChargeLockReloadConfigure();
        }
        return sCurrentConfigure;
    }

}
