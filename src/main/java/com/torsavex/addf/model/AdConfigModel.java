/*
 * Reads ad slot settings from JSON and maps each source and type pair to an AdItem code for the ad
 * library. Arrays are converted element by element through toAdConfig, so both paths share one
 * mapping.
 */
package com.torsavex.addf.model;

import com.valbelix.library.ads.AdItem;
import com.tool.common.utils.Logger;

import org.json.JSONObject;

public class AdConfigModel {
	public int source;
	public String adId;
	public int type;
	
	public AdConfigModel() {
		
	}
	
	public AdConfigModel(JSONObject json) {
		source = json.optInt("source");
		adId = json.optString("id");
		type = json.optInt("type");
	}
	
	/**
	 * 将AdConfigModel转化成AdItem
	 */
	public static AdItem[] toAdConfigs(AdConfigModel[] meizu) {
		// A null input gives null. Otherwise the result has one slot per model, and a model whose
		// source and type pair has no mapping leaves null in its slot.
		if (meizu == null) {
			return null;
		} else {
			AdItem[] adConfigs = new AdItem[meizu.length];
			for (int i = 0; i < meizu.length; i++) {
				adConfigs[i] = meizu[i].toAdConfig();
			}
			return adConfigs;
		}
	}
	
	public AdItem toAdConfig() {
		Logger.debug("jdoe", "AdConfigModel source = " + source + " type = " + type);
		// Source 0 maps type 1 to code 1 and type 0 to code 2. Source 1 maps types 1, 0 and 2 to
		// codes 3, 4 and 5. Any other pair falls through to null.
		if (source == 0) {
			if (type == 1) {
				return new AdItem(1, adId);
			} else if (type == 0) {
				return new AdItem(2, adId);
			}
		} else if (source == 1) {
			if (type == 1) {
				return new AdItem(3, adId);
			} else if (type == 0) {
				return new AdItem(4, adId);
			} else if (type == 2) {
				return new AdItem(5, adId);
			}
		}
		return null;
	}
}
