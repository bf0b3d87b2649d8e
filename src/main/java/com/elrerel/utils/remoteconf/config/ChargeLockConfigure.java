/*
 * Holds charge-lock settings parsed from the JSON text of ConfContainerHolderSingleton, cached
 * with that text so a new object is built only when it changes. Each successful parse is logged
 * through toString, and a failed one through Logger.error. An all-off default covers the time
 * before any parse succeeds.
 */
package com.elrerel.utils.remoteconf.config;

import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeLockConfigure {

    private static final String TAG = "ChargeLockConfigure";

    private static ChargeLockConfigure sCurrentConfigure;
    /**
     * Holds the text of the most recent parse attempt.
     */
    private static String sRawConfigure;

    public final boolean enable;

    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;

    @Override
    public String toString() {
        return "ChargeLockConfigure{" +
                "enable=" + enable +
                ", maxVersionCode=" + maxVersionCode +
                ", attributeFilter=" + Arrays.toString(attributeFilter) +
                ", mediaSourceFilter=" + Arrays.toString(mediaSourceFilter) +
                '}';
    }

    private ChargeLockConfigure(String rawConfigure) throws JSONException {
        JSONObject json = new JSONObject(rawConfigure);
        // Any nonzero "e" enables; absent or 0 disables.
        enable = json.optInt("e", 0) != 0;

        maxVersionCode = json.optInt("mv", -1);//默认-1

        JSONArray attrArray = json.optJSONArray("attr");
        // A missing or empty "attr" gives null rather than an empty array.
        if (attrArray != null && attrArray.length() > 0) {
            attributeFilter = new String[attrArray.length()];
            for (int i = 0; i < attrArray.length(); ++i) {
                attributeFilter[i] = attrArray.optString(i, null);
            }
        } else {
            attributeFilter = null;
        }

        JSONArray mediaSourceArray = json.optJSONArray("ms");
        if (mediaSourceArray != null && mediaSourceArray.length() > 0) {
            mediaSourceFilter = new String[mediaSourceArray.length()];
            for (int i = 0; i < mediaSourceArray.length(); ++i) {
                mediaSourceFilter[i] = mediaSourceArray.optString(i, null);
            }
        } else {
            mediaSourceFilter = null;
        }
    }

    /**
     * These values equal the result of parsing "{}".
     */
    private ChargeLockConfigure() {
        enable = false;
        maxVersionCode = -1;
        attributeFilter = null;
        mediaSourceFilter = null;
    }

    public static synchronized ChargeLockConfigure getCurrentConfigure() {
        String rawConfigure = ConfContainerHolderSingleton.getChargeLockConfig();
        // Parsing happens on the first call, while the stored text is null, or when non-null text
        // differs. E.g. {"e":1,"ms":["x"]} gives enable true, maxVersionCode -1, attributeFilter
        // null, mediaSourceFilter ["x"].
        if (sRawConfigure == null ||
                (rawConfigure != null && !sRawConfigure.equals(rawConfigure))) {
            // Saving first means failing text is not parsed again until it changes.
            sRawConfigure = rawConfigure;
            try {
                sCurrentConfigure = new ChargeLockConfigure(sRawConfigure);
                Logger.debug(TAG, "ChargeLockConfigure" + " ---"  +  sCurrentConfigure.toString());
            } catch (Exception e) {
                // Only the exception text is logged, and any earlier settings stay in use.
                Logger.error(TAG, "ChargeLockConfigure:" + e.toString());
            }
        }
        // This is reached only when no parse has succeeded yet.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new ChargeLockConfigure();
        }
        return sCurrentConfigure;
    }

}
