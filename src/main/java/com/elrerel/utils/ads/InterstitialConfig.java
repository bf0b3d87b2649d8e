/*
 * Parses a remote-config JSON string into interstitial loading settings plus an ordered list of
 * placements written as "sdk|pid". parse returns null for null or empty input, malformed JSON, a
 * missing or empty pids array, or any entry without a pipe. Otherwise every field is filled:
 * absent keys read as 0 or false, and preloadCount reads as 1.
 */
package com.elrerel.utils.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elrerel.utils.log.Logger;

public class InterstitialConfig {
    public int requestInterval; // s
    /**
     * InterstitialLoader uses this value as its one-shot check interval.
     */
    public int returnIfHasSucceed; // s
    public int timeout; // s
    public int invalidInterval; // min
    public boolean preloadAfterInit;
    public boolean preloadWhenEmpty;
    public int preloadCount;

    public List<PlacementId> placements = new ArrayList<>();

    /**
     * InterstitialLoader applies a config only when this is greater than the version it has
     * already applied.
     */
    public long version;

    public static class PlacementId {
        public String sdk;
        public String pid;

        @Override
        public String toString() {
            return "PlacementID{" +
                    "sdk='" + sdk + '\'' +
                    ", pid='" + pid + '\'' +
                    '}';
        }
    }

    /**
     * Leaves out the preload settings and the version.
     */
    @Override
    public String toString() {
        return "AdMInterstitialConfig{" +
                "reqIntvl='" + requestInterval + '\'' +
                ", returnIfHasSucceed='" + returnIfHasSucceed + '\'' +
                ", timeout=" + timeout +
                ", invalidIntvl=" + invalidInterval +
                ", pids=" + placements +
                '}';
    }

    public static InterstitialConfig parse(String configStr) {
        if (configStr == null || configStr.equals("")) {
            return null;
        }

        InterstitialConfig config = new InterstitialConfig();

        try {
            JSONObject json = new JSONObject(configStr);
            // optInt also returns 0 when the value is not a number, so a bad value acts like a
            // missing one.
            config.requestInterval = json.optInt("reqi");
            Logger.d("AdMInterstitialConfig", "reqIntvl = " + config.requestInterval);
            config.returnIfHasSucceed = json.optInt("rihs");
            Logger.d("AdMInterstitialConfig", "returnIfHasSucceed = " + config.returnIfHasSucceed);
            config.timeout = json.optInt("to");
            Logger.d("AdMInterstitialConfig", "timeout = " + config.timeout);
            config.invalidInterval = json.optInt("invldi");
            Logger.d("AdMInterstitialConfig", "invalidIntvl = " + config.invalidInterval);
            config.preloadAfterInit = json.optBoolean("pldai", false);
            Logger.d("AdMInterstitialConfig", "preloadAfterInit = " + config.preloadAfterInit);
            config.preloadWhenEmpty = json.optBoolean("pldwe", false);
            Logger.d("AdMInterstitialConfig", "preloadWhenEmpty = " + config.preloadWhenEmpty);
            config.preloadCount = json.optInt("pldc", 1);
            Logger.d("AdMInterstitialConfig", "preloadCount = " + config.preloadCount);
            config.version = json.optLong("ver");
            Logger.d("AdMInterstitialConfig", "version = " + config.version);

            JSONArray pids = json.optJSONArray("pids");
            if (pids != null && pids.length() != 0) {
                for(int i = 0; i < pids.length(); ++i) {
                    // The pipe is escaped because split takes a regex. "adx|123" gives sdk "adx"
                    // and pid "123"; any segments after the second are ignored.
                    String[] ids = pids.getString(i).split("\\|");
                    if (ids.length < 2) {
                        // One bad entry rejects the whole config, not just that placement.
                        return null;
                    }
                    PlacementId placementId = new PlacementId();
                    placementId.sdk = ids[0];
                    placementId.pid = ids[1];
                    // Inserting at i appends, because the list already holds i entries, so config
                    // order is kept.
                    config.placements.add(i, placementId);
                }
            } else {
                config = null;
            }
        } catch (JSONException e) {
            config = null;
        }

        return config;
    }
}
