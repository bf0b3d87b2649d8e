/*
 * Turns the floating-window JSON from the remote container into an immutable settings object and
 * caches it in static fields. getCurrentConfigure compares the container's current raw string with
 * the cached one and reparses only when needed. When nothing has parsed, it falls back to an
 * all-off instance, so callers such as enableFloatingWindow always get a non-null object.
 */
package com.elrerel.utils.remoteconf.config;

import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed floating-window settings, cached until ConfContainerHolderSingleton returns a different
 * non-null raw string.
 */
public class FloatingWindowConfigure {

    private static final String TAG = "FloatingWindowConfigure";

    /**
     * Shared cache, read and written only inside the synchronized getCurrentConfigure: the last
     * parsed object and the raw string it was parsed from.
     */
    private static FloatingWindowConfigure sCurrentConfigure;
    private static String sRawConfigure;

    public final boolean enable;

    public final int maxVersionCode;
    public final String[] attributeFilter;
    public final String[] mediaSourceFilter;

    @Override
    public String toString() {
        return "FloatingWindowConfigure{" +
                "enable=" + enable +
                ", maxVersionCode=" + maxVersionCode +
                ", attributeFilter=" + Arrays.toString(attributeFilter) +
                ", mediaSourceFilter=" + Arrays.toString(mediaSourceFilter) +
                '}';
    }

    private FloatingWindowConfigure(String rawConfigure) throws JSONException {
        JSONObject json = new JSONObject(rawConfigure);
        // Any nonzero "e" enables the feature, so {"e":2} gives true, and a missing "e" reads as 0
        // and gives false.
        enable = json.optInt("e", 0) != 0;

        // -1 when "mv" is absent, the same value the fallback instance carries.
        maxVersionCode = json.optInt("mv", -1);

        // A missing, non-array or empty "attr" or "ms" gives a null filter, which matches all.
        JSONArray attrArray = json.optJSONArray("attr");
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
     * Fallback values: feature off, maxVersionCode -1 and both filters null.
     */
    private FloatingWindowConfigure() {
        enable = false;
        maxVersionCode = -1;
        attributeFilter = null;
        mediaSourceFilter = null;
    }

    public static synchronized FloatingWindowConfigure getCurrentConfigure() {
        String rawConfigure = ConfContainerHolderSingleton.getFloatingWindowConfig();
        // Parses when nothing is cached yet or when the container gives a new non-null string. A
        // null string keeps the cached object: once {"e":1} has parsed, a later null still returns
        // enable true.
        if (sRawConfigure == null ||
                (rawConfigure != null && !sRawConfigure.equals(rawConfigure))) {
            sRawConfigure = rawConfigure;
            // The raw string is stored before parsing. A string that fails to parse is therefore
            // not parsed again, and the earlier object, or the fallback, stays in use until the
            // container gives a different string.
            try {
                sCurrentConfigure = new FloatingWindowConfigure(sRawConfigure);
                Logger.debug(TAG, "FloatingWindowConfigure" + " ---" + sCurrentConfigure.toString());
            } catch (Exception e) {
                Logger.error(TAG, "FloatingWindowConfigure:" + e.toString());
            }
        }
        // Covers a first call that failed or had no string: an all-off instance is cached, so the
        // result is never null.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new FloatingWindowConfigure();
        }
        return sCurrentConfigure;
    }

    /**
     * Whether the floating window feature is offered at all (its settings rows and cards).
     */
    public static boolean enableFloatingWindow() {
        return getCurrentConfigure().enable;
    }
}
