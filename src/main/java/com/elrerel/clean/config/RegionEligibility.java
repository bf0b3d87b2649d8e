/*
 * Decides eligibility from the device country code and the stored attribution media source. It
 * reports the pair to statistics, then leaves the match itself to ChannelMatcher.
 */
package com.elrerel.clean.config;

import android.content.Context;

import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.ChannelMatcher;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

public class RegionEligibility {
	/**
	 * 判断国家是否满足规定的国家
	 * @param context
	 * @return
	 */
	public static boolean isEligible(Context context) {
		// A null context gives false, and nothing is reported.
		if (context == null) {
			return false;
		}
		Context appContext = context.getApplicationContext();
		String countryCode = CountryCodeUtils.getCountryCode(appContext);
		// The media source defaults to an empty string when none is stored, so the report and the
		// matcher never receive null for it.
		String media = "";
		AppSettings appSettings = new AppSettings(appContext);
		if (appSettings != null) {
			if (appSettings.getAfMediaSource() != null) {
				media = appSettings.getAfMediaSource();
			}
		}
		Logger.debug("LocalUtil", "CountryCode_" + countryCode + " MediaSource_" + media);
		StatisticManager.reportCountryCode(context, "CountryCode_" + countryCode + " MediaSource_" + media);
		return ChannelMatcher.matches(countryCode, media);
	}

}
