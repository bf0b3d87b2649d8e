package com.elrerel.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Region rule behind RegionEligibility. The callers name the regions they expect (US or GCC,
 * Southeast Asia, EU), so the set is their union: the US, the six GCC states, the ten ASEAN
 * states and the 27 EU states, as ISO 3166 alpha-2 codes.
 */
public class ChannelMatcher {

    private static final Set<String> COUNTRIES = new HashSet<>(Arrays.asList(
            "US",
            "AE", "BH", "KW", "OM", "QA", "SA",
            "BN", "ID", "KH", "LA", "MM", "MY", "PH", "SG", "TH", "VN",
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU",
            "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"));

    /**
     * Case-insensitive; a null code never matches. The media source (AppsFlyer's, "" when none)
     * does not change the result.
     */
    public static boolean matches(String countryCode, String mediaSource) {
        return countryCode != null && COUNTRIES.contains(countryCode.trim().toUpperCase(Locale.US));
    }
}
