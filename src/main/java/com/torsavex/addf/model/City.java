/*
 * Represents the chosen city and keeps it in preferences as JSON under the key city_json. An id of
 * -1 with the name All is the default choice, and it is never stored.
 */
package com.torsavex.addf.model;

import android.content.Context;
import android.text.TextUtils;

import com.tool.common.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
	public int cityId;
	public String cityName;

	public City() {
		cityId = -1;
	}

	public City(JSONObject json) {
		cityId = json.optInt("id");
		cityName = json.optString("name");
	}

	/**
	 * When nothing is stored, a fresh All city is returned. Stored text that fails to parse as
	 * JSON has its exception printed, and null is returned.
	 */
	public static City getSavedCity(Context context) {
		City city = null;
		String cityJson = PreferenceHelper.getInstance(context).getString("city_json",
				null);
		if (TextUtils.isEmpty(cityJson)) {
			city = createAllCity();
		} else {
			try {
				city = new City(new JSONObject(cityJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return city;
	}

	public static void saveCity(Context context, City city) {
		// Saving null or the All city removes the key, so the next getSavedCity call builds the
		// All city again.
		if (city == null || city.cityId == -1) {
			PreferenceHelper.getInstance(context).remove("city_json");
		} else {
			PreferenceHelper.getInstance(context).putString("city_json", city.toJson());
		}
	}

	public static City createAllCity() {
		City city = new City();
		city.cityId = -1;
		city.cityName = "All";
		return city;
	}

	/**
	 * The keys id and name match those read by the JSON constructor, so a saved city round-trips
	 * through getSavedCity.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", cityId);
			json.put("name", cityName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
