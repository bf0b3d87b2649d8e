package com.elrerel.utils.ads;

import com.elrerel.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One placement's remote ad settings, parsed from a compact JSON object in the style of
 * InterstitialConfig: "plc" placement name (for stats), "mode" ("seq", "con" or "ran"), "mc"
 * daily cap, "pct" interstitial-enable percent (0..100) and "pids", in priority order, each
 * "sdk|pid" or "sdk|pid|extra".
 */
public class NativeConfig {
    public String placement;
    public String mode;
    public int maxCount;
    public int percent;
    public List<NativePid> pids = new ArrayList<>();

    public static class NativePid {
        public String sdk;
        public String pid;
        public String extra;

        @Override
        public String toString() {
            return "NativePid{sdk='" + sdk + "', pid='" + pid + "', extra='" + extra + "'}";
        }
    }

    @Override
    public String toString() {
        return "NativeConfig{placement='" + placement + "', mode='" + mode + "', maxCount=" + maxCount
                + ", percent=" + percent + ", pids=" + pids + '}';
    }

    /**
     * Returns null for null or empty input, malformed JSON, a missing or empty "pids" array, or any
     * entry without a '|'. Absent keys give "" and 0.
     */
    public static NativeConfig parse(String configStr) {
        if (configStr == null || configStr.equals("")) {
            return null;
        }

        NativeConfig config = new NativeConfig();
        try {
            JSONObject json = new JSONObject(configStr);
            config.placement = json.optString("plc");
            config.mode = json.optString("mode");
            config.maxCount = json.optInt("mc");
            config.percent = json.optInt("pct");

            JSONArray pids = json.optJSONArray("pids");
            if (pids == null || pids.length() == 0) {
                return null;
            }
            for (int i = 0; i < pids.length(); ++i) {
                // "fb|123|30" gives sdk "fb", pid "123" and extra "30".
                String[] ids = pids.getString(i).split("\\|");
                if (ids.length < 2) {
                    return null;
                }
                NativePid pid = new NativePid();
                pid.sdk = ids[0];
                pid.pid = ids[1];
                pid.extra = ids.length > 2 ? ids[2] : null;
                config.pids.add(pid);
            }
        } catch (JSONException e) {
            Logger.d("NativeConfig", "parse failed: " + e);
            return null;
        }
        return config;
    }
}
