/*
 * Parses the app-icon JSON text from ConfContainerHolderSingleton into an immutable settings
 * object and caches it together with the text it came from. getCurrentConfigure parses again only
 * when that text changes. It falls back to an all-off default when nothing has parsed yet.
 * toString and dump only log the fields.
 */
package com.elrerel.utils.remoteconf.config;

import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIconConfigure {

    private static final String TAG = "AppIconConfigure";

    private static AppIconConfigure sCurrentConfigure;
    /**
     * Holds the text of the last parse attempt, which may be text that failed to parse.
     */
    private static String sRawConfigure;

    public final boolean enable;

    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;


    @Override
    public String toString() {
        return "AppIconConfigure{" +
                "enable=" + enable +
                ", maxVersionCode=" + maxVersionCode +
                ", attributeFilter=" + Arrays.toString(attributeFilter) +
                ", mediaSourceFilter=" + Arrays.toString(mediaSourceFilter) +
                '}';
    }

    private AppIconConfigure(String rawConfigure) throws JSONException {
        JSONObject json = new JSONObject(rawConfigure);
        // Any nonzero int enables, e.g. "e":2 gives true; a missing key gives false.
        enable = json.optInt("e", 0) != 0;

        maxVersionCode = json.optInt("mv", -1);//默认-1

        JSONArray attrArray = json.optJSONArray("attr");
        Logger.debug(TAG, "ATTR:" + attrArray);
        // A missing, non-array or empty "attr" leaves the field null rather than an empty array,
        // so readers must null-check it as dump does.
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
     * These are the same values that parsing "{}" would give.
     */
    private AppIconConfigure() {
        enable = false;
        maxVersionCode = -1;
        attributeFilter = null;
        mediaSourceFilter = null;
    }

    public static synchronized AppIconConfigure getCurrentConfigure() {
        String rawConfigure = ConfContainerHolderSingleton.getAppIconConfig();
        // Parsing happens while the stored text is null, so every call retries until text arrives,
        // or when new non-null text differs. Null text never replaces stored text, so the last
        // settings stay. E.g. {"e":1,"mv":120} gives enable true, maxVersionCode 120 and both
        // filters null.
        if (sRawConfigure == null ||
                (rawConfigure != null && !sRawConfigure.equals(rawConfigure))) {
            // The text is stored before parsing, so text that throws is not retried until it
            // changes, and the earlier settings remain.
            sRawConfigure = rawConfigure;
            try {
                sCurrentConfigure = new AppIconConfigure(sRawConfigure);

                Logger.debug(TAG, "AppIconConfigure" + " ---"  +  sCurrentConfigure.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is reached only when no parse has succeeded yet.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new AppIconConfigure();
        }
        return sCurrentConfigure;
    }

    public void dump() {
        Logger.debug(TAG, "dump enable:" + enable + ", maxVersionCode:" + maxVersionCode);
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
