/*
 * Parses a room description from a JSON object into public fields, one per key.
 */
package com.torsavex.addf.library.chat.model;

import org.json.JSONObject;

public class RoomInfo {
    public int fromUid;
    public String channelKey;
    public String channel;
    public String password;
    public String recordingKey;
    public String videoUrl;
    public boolean hasReport;
    public boolean hasSadEvaluate;

    public RoomInfo(JSONObject json) {
        // The opt getters don't throw when a key is missing; they fall back to 0, false or an
        // empty string instead.
        fromUid = json.optInt("from_uid");
        channelKey = json.optString("channel_key");
        channel = json.optString("channel");
        password = json.optString("password");
        recordingKey = json.optString("recording_key");
        videoUrl = json.optString("video_url");
        hasReport = json.optBoolean("has_report");
        hasSadEvaluate = json.optBoolean("has_sad_evaluate");
    }
}
