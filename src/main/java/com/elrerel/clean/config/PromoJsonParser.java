/*
 * Converts a JSON array of promoted app entries into a list of GameInfo, in array order. Six
 * string fields are copied from each element by key.
 */
package com.elrerel.clean.config;

import java.util.ArrayList;

import com.elrerel.clean.cleaner.mod.GameCenterModel.GameInfo;
import com.elrerel.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoJsonParser {
	
	/**
	 * 将json数组转换成ArrayList
	 * @param respStr
	 * @throws JSONException
	 */
	public static ArrayList<GameInfo> parseJson(String respStr)
			throws JSONException {
		Logger.debug("JsonUtils", "json = " + respStr);
		// Throws JSONException when respStr is not a JSON array.
		JSONArray adArray = new JSONArray(respStr);
		ArrayList<GameInfo> listValue = parseArray(adArray);
		
		return listValue;
	}
	
	public static ArrayList<GameInfo> parseArray(JSONArray adArray)
			throws JSONException {
		Logger.debug("JsonUtils", "json = ");
		ArrayList<GameInfo> listValue = new ArrayList<GameInfo>();
		for (int i = 0; i < adArray.length(); i++) {
			JSONObject valueJsonObject = adArray.optJSONObject(i);
			GameInfo adValue = new GameInfo();

			// optString gives an empty string for a missing key, so absent fields become empty
			// rather than null. Note that the "coverUrl" key fills the image URL.
			adValue.setCta(valueJsonObject.optString("CTA"));
			adValue.setDescription(valueJsonObject.optString("description"));
			adValue.setImageUrl(valueJsonObject.optString("coverUrl"));
			adValue.setTitle(valueJsonObject.optString("title"));
			adValue.setIconUrl(valueJsonObject.optString("iconUrl"));
			adValue.setPackageName(valueJsonObject.optString("packageName"));
			listValue.add(adValue);
		}
		
		return listValue;
	}

}
