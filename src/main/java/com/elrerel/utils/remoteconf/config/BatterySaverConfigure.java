/*
 * Holds battery-saver settings parsed from the JSON text that ConfContainerHolderSingleton
 * returns, and keeps the parsed object until that text changes. It reads an enable flag, a count,
 * an interval, a version cap and two optional string filters. An all-off default stands in until a
 * parse succeeds.
 */
package com.elrerel.utils.remoteconf.config;

import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatterySaverConfigure {

    private static final String TAG = "BatterySaverConfigure";

    private static BatterySaverConfigure sCurrentConfigure;
    /**
     * Holds the text last handed to the parser, even if parsing it threw.
     */
    private static String sRawConfigure;

    public final boolean enable;

    public final int maxCount;

    public final long interval;

    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;


    private BatterySaverConfigure(String rawConfigure) throws JSONException {
        JSONObject json = new JSONObject(rawConfigure);
        // Any nonzero "e" enables, e.g. 1 gives true and 0 or absence gives false.
        enable = json.optInt("e", 0) != 0;

        maxCount = json.optInt("mc", 0);

        // Read as a long with default 0, matching the no-arg constructor.
        interval = json.optLong("i", 0);

        maxVersionCode = json.optInt("mv", -1);//默认-1

        JSONArray attrArray = json.optJSONArray("attr");
        // The filter stays null when "attr" is absent, not an array, or empty, so callers must
        // check for null.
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
     * These are the same values an empty JSON object would produce.
     */
    private BatterySaverConfigure() {
        enable = false;
        maxCount = 0;
        interval = 0;
        maxVersionCode = -1;
        attributeFilter = null;
        mediaSourceFilter = null;
    }

    public static synchronized BatterySaverConfigure getCurrentConfigure() {
        String rawConfigure = ConfContainerHolderSingleton.getBatterySaverConfig();
        // Parsing happens on the first call, while the stored text is null, or when new non-null
        // text differs. E.g. {"e":1,"mc":5,"i":60000} gives enable true, maxCount 5, interval
        // 60000, filters null.
        if (sRawConfigure == null ||
                (rawConfigure != null && !sRawConfigure.equals(rawConfigure))) {
            // Because the text is saved first, a string that throws is skipped on later calls and
            // the previously parsed object is kept.
            sRawConfigure = rawConfigure;
            try {
                sCurrentConfigure = new BatterySaverConfigure(sRawConfigure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is reached only while no parse has succeeded.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new BatterySaverConfigure();
        }
        return sCurrentConfigure;
    }

    public void dump() {
        Logger.debug(TAG, "dump enable:" + enable + ", maxCount:" + maxCount + ", interval:"
                + interval + ", maxVersionCode:" + maxVersionCode);
        if (attributeFilter != null) {
            for (String attribute : attributeFilter) {
                Logger.debug(TAG, "attr:" + attribute);
            }
        }
        if (mediaSourceFilter != null) {
            for (String mediaSource : mediaSourceFilter) {
                Logger.debug(TAG, "media source:" + mediaSource);
            }
        }
    }
}
