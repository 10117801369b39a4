/*
 * Pairs a title with an integer type, read from the JSON keys title and type.
 */
package com.torsavex.addf.model;

import org.json.JSONObject;

public class TitledType {
	public String title;
	public int type;
	
	public TitledType(JSONObject json) {
		type = json.optInt("type");
		title = json.optString("title");
	}
}
