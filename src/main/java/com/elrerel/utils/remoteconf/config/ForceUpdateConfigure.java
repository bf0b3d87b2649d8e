/*
 * Turns the forced-update JSON from the remote container into an immutable object holding an
 * on/off flag and a target package. The object is cached in static fields behind the synchronized
 * getCurrentConfigure and is replaced only when a new non-null raw string parses. An all-off
 * instance with a null package stands in when nothing has parsed.
 */
package com.elrerel.utils.remoteconf.config;

import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed forced-update settings {"e":1,"pkg":"<package to update to>"}, cached until
 * ConfContainerHolderSingleton returns a different non-null raw string.
 */
public class ForceUpdateConfigure {

    private static final String TAG = "ForceUpdateConfigure";

    private static ForceUpdateConfigure sCurrentConfigure;
    private static String sRawConfigure;

    public final boolean enable;

    public final String packageName;

    @Override
    public String toString() {
        return "ForceUpdateConfigure{" +
                "enable=" + enable +
                ", packageName=" + packageName +
                '}';
    }

    private ForceUpdateConfigure(String rawConfigure) throws JSONException {
        JSONObject json = new JSONObject(rawConfigure);
        // A nonzero "e" turns the update on; a missing "e" reads as 0.
        enable = json.optInt("e", 0) != 0;
        // Null, not "", when "pkg" is absent, so enable can be true while packageName is null.
        packageName = json.optString("pkg", null);
    }

    private ForceUpdateConfigure() {
        enable = false;
        packageName = null;
    }

    public static synchronized ForceUpdateConfigure getCurrentConfigure() {
        String rawConfigure = ConfContainerHolderSingleton.getForceUpdateConfig();
        // Reparses only on first use or when a new non-null string differs.
        if (sRawConfigure == null ||
                (rawConfigure != null && !sRawConfigure.equals(rawConfigure))) {
            // The raw string is stored before parsing, so a string that throws is not retried
            // until the container gives a different one. Meanwhile the earlier object stays in
            // use.
            sRawConfigure = rawConfigure;
            try {
                sCurrentConfigure = new ForceUpdateConfigure(sRawConfigure);
                Logger.debug(TAG, "ForceUpdateConfigure" + " ---" + sCurrentConfigure.toString());
            } catch (Exception e) {
                Logger.error(TAG, "ForceUpdateConfigure:" + e.toString());
            }
        }
        // Without any successful parse, this cached fallback keeps the result non-null.
        if (sCurrentConfigure == null) {
            sCurrentConfigure = new ForceUpdateConfigure();
        }
        return sCurrentConfigure;
    }
}
