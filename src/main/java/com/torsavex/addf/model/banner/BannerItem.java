/*
 * Holds one banner entry read from a JSON object, where optString fills each of the four fields so
 * that a missing key gives a default string instead of an exception.
 */
package com.torsavex.addf.model.banner;

import org.json.JSONObject;

public class BannerItem {
    public String text;
    public String url;
    public String image;
    public String video;

    public BannerItem(JSONObject jsonObject) {
        this.text = jsonObject.optString("text");
        this.url = jsonObject.optString("url");
        this.image = jsonObject.optString("image");
        this.video = jsonObject.optString("video");
    }
}
