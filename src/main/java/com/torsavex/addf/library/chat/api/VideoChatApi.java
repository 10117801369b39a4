/*
 * Wraps the video-chat backend endpoints in one process-wide client. Each public method turns its
 * arguments into a map of string parameters. It then passes that map, a fixed path and the
 * caller's TaggedJsonCallback to the request helpers inherited from BaseApi, so results come back
 * only through that callback. Every method except fetchMatchUsers sends through deleteRequest, and
 * fetchMatchUsers uses postRequest. Integer arguments are stored as decimal strings, for example a
 * gender of 1 becomes "1".
 */
package com.torsavex.addf.library.chat.api;

import android.content.Context;

import com.torsavex.addf.http.BaseApi;
import com.torsavex.addf.util.StringUtil;
import com.tool.common.callback.TaggedJsonCallback;

import java.util.HashMap;
import java.util.Map;

public class VideoChatApi extends BaseApi {
    /**
     * Marked volatile so that a thread passing the unlocked null check in getInstance never sees a
     * half-built instance.
     */
    private static volatile VideoChatApi instance = null;

    /**
     * Builds the instance lazily with double-checked locking and keeps only the application
     * context, so a passed Activity is not held for the life of the process. The first caller's
     * context is the one used; context arguments on later calls are ignored.
     */
    public static VideoChatApi getInstance(Context context) {
        if(instance == null) {
            synchronized (VideoChatApi.class) {
                if(instance == null) {
                    instance = new VideoChatApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private VideoChatApi(Context context) {
        super(context);
    }

    public void skipMatch(String clientId, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", clientId);
        super.deleteRequest("/v1/video-chat/skip", map, callback);
    }

    public void evaluate(int roomId, int level, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(roomId));
        map.put("type", String.valueOf(level));
        super.deleteRequest("/v1/video-chat/evaluation", map, callback);
    }

    public void reportPhoto(int roomId, int type, String imageUrl ,TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(roomId));
        map.put("type", String.valueOf(type));
        map.put("photo", imageUrl);
        super.deleteRequest("/v1/video-chat-report-imgs", map, callback);
    }

    public void match(int gender,  TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("gender", String.valueOf(gender));
        // The "version" parameter is always the literal "2", whatever the caller passes.
        map.put("version", "2");
        super.deleteRequest("/v1/video-chat/match", map, callback);
    }

    public void bindClientId(String clientId, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("client_id", clientId);
        super.deleteRequest("/v1/video-chat/bind-client-id", map, callback);
    }

    /**
     * When StringUtil.isEmpty reports the argument empty, no map is built and null goes to
     * postRequest, so no "last" parameter is sent at all; otherwise the value is sent under
     * "last".
     */
    public void fetchMatchUsers(String AGameClientIdLast, TaggedJsonCallback callback) {
        Map<String, String> map = null;
        if(!StringUtil.isEmpty(AGameClientIdLast)) {
            map = new HashMap<>();
            map.put("last", AGameClientIdLast);
        }
        super.postRequest("/v1/video-chat/match-users", map, callback);
    }

    public void closeChat(String clientId, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("client_id", clientId);
        super.deleteRequest("/v1/video-chat/close", map, callback);
    }

    public void acceptChat(String clientId, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", clientId);
        super.deleteRequest("/v1/video-chat/accept", map, callback);
    }

    public void consumeCoins(int gender, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("gender", String.valueOf(gender));
        super.deleteRequest("/v1/video-chat/consume-coins", map, callback);
    }

    public void requestUsername(String clientId, TaggedJsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", clientId);
        super.deleteRequest("/v1/video-chat/request-username", map, callback);
    }
}
