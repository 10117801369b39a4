/*
 * Banner id, picture link and router text read from JSON; absent keys give 0 or empty strings.
 */
package com.torsavex.addf.model;

import org.json.JSONObject;

public class Banner {
	
	public Banner(JSONObject json) {
		bannerId = json.optInt("id");
		picUrl = json.optString("pic_url");
		router = json.optString("router");
	}

	public int bannerId;
	public String picUrl;
	public String router;
}
