/*
 * Wraps read calls to the Facebook Graph API. Each public method names a path and an optional
 * Parser, and get runs the request on a new thread, turns the JSON reply into model objects there
 * and posts the result to the main looper. graphUrl is mutable shared state, read when each
 * request is built. Callers receive a List, an FbUserInfo or the raw JSONObject through the
 * untyped Callback and cast it themselves.
 */
package com.torsavex.addf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsavex.addf.model.AlbumModel;
import com.torsavex.addf.model.FbPhoto;
import com.torsavex.addf.model.FbUserInfo;
import com.facebook.AccessToken;
import com.tool.common.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Graph API reads with the current Facebook access token. They run off the main thread and answer
 * on it; without a token or on any failure the callback gets null.
 */
public class FacebookTokenHelper {

    /**
     * The runtime type of data depends on the fetch method used, so each caller casts it to the
     * type that method documents.
     */
    public interface Callback {
        void onResult(Object data);
    }

    public interface TokenCallback {
        void onComplete(boolean success, JSONObject json);
    }

    /**
     * Runs on the worker thread; any exception it throws is caught in get, and the callback then
     * receives null.
     */
    private interface Parser {
        Object parse(JSONObject json) throws Exception;
    }

    /**
     * Graph API base; the start and tests may point it at the replacement server.
     */
    public static String graphUrl = "https://graph.facebook.com/v3.2/";

    /**
     * Bound to the main looper, so results reach the UI thread whichever thread issued the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * success is true when the token is still accepted; json is the "me" reply.
     */
    public static void checkToken(final TokenCallback callback) {
        get("me?fields=id", null, new Callback() {
            @Override
            public void onResult(Object data) {
                callback.onComplete(data != null, (JSONObject) data);
            }
        });
    }

    /**
     * The photos of the user as a List of FbPhoto.
     */
    public static void fetchPhotos(Callback callback) {
        fetchAlbumPhotos("me", callback);
    }

    /**
     * The photos of one album (or of "me") as a List of FbPhoto.
     */
    public static void fetchAlbumPhotos(String albumId, Callback callback) {
        get(albumId + "/photos?fields=id,name,picture,images", new Parser() {
            @Override
            public Object parse(JSONObject json) {
                List<FbPhoto> photos = new ArrayList<>();
                // A reply without a data array yields an empty list rather than null.
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    FbPhoto photo = new FbPhoto();
                    photo.id = item.optString("id");
                    photo.name = item.optString("name");
                    photo.thumbnailUrl = item.optString("picture");
                    // Without an images array, the full-size URL falls back to the thumbnail URL.
                    JSONArray images = item.optJSONArray("images");
                    // The first image is the largest.
                    photo.sourceUrl = images != null && images.length() > 0
                            ? images.optJSONObject(0).optString("source") : photo.thumbnailUrl;
                    photos.add(photo);
                }
                return photos;
            }
        }, callback);
    }

    /**
     * The user's albums as a List of AlbumModel.
     */
    public static void fetchAlbums(Callback callback) {
        get("me/albums?fields=id,name,count,cover_photo%7Bid,picture%7D", new Parser() {
            @Override
            public Object parse(JSONObject json) {
                List<AlbumModel> albums = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    AlbumModel album = new AlbumModel();
                    album.id = item.optString("id");
                    album.name = item.optString("name");
                    album.count = item.optInt("count");
                    // The nested cover_photo object carries only id and picture, as requested in
                    // the path; an album without one keeps the model's default cover fields.
                    JSONObject cover = item.optJSONObject("cover_photo");
                    if (cover != null) {
                        album.coverPhotoId = cover.optString("id");
                        album.coverPhotoUrl = cover.optString("picture");
                    }
                    albums.add(album);
                }
                return albums;
            }
        }, callback);
    }

    /**
     * Name, gender and age (from the MM/dd/yyyy birthday, 0 when unknown) as an FbUserInfo.
     */
    public static void fetchUserInfo(Context context, Callback callback) {
        get("me?fields=name,gender,birthday", new Parser() {
            @Override
            public Object parse(JSONObject json) {
                FbUserInfo info = new FbUserInfo();
                info.name = json.optString("name");
                // With a null default a missing gender stays null, whereas optString gives name a
                // non-null default.
                info.gender = json.optString("gender", null);
                try {
                    Calendar birth = Calendar.getInstance();
                    // A missing birthday, or one without a year, fails to parse against MM/dd/yyyy
                    // and lands in the catch with age 0.
                    birth.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(json.optString("birthday")));
                    Calendar now = Calendar.getInstance();
                    // Age is the difference in years, minus one if this year's birthday is still
                    // ahead: born on the 20th of a month and checked on the 19th of the same month
                    // 34 years later gives 34 - 1 = 33, and from the 20th on it gives 34.
                    info.age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
                            - (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                                    || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) ? 1 : 0);
                } catch (Exception e) {
                    info.age = 0;
                }
                return info;
            }
        }, callback);
    }

    /**
     * A null parser hands over the reply itself.
     */
    private static void get(final String path, final Parser parser, final Callback callback) {
        // The token is read on the calling thread before the worker starts, so a request keeps the
        // token that was current when it was issued.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Thread() {
            @Override
            public void run() {
                Object result = null;
                try {
                    if (token != null) {
                        // Every path passed in already contains '?', so the token is appended with
                        // '&'; only the token is URL-encoded, and the path is used as given.
                        HttpURLConnection connection = (HttpURLConnection) new URL(graphUrl + path
                                + "&access_token=" + URLEncoder.encode(token.getToken(), "UTF-8")).openConnection();
                        // 15 seconds each for connecting and reading; a timeout throws and ends as
                        // a null result.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        try (InputStream in = connection.getInputStream()) {
                            // The \A delimiter makes Scanner return the whole stream as one token;
                            // an empty body makes next throw, which also ends as null.
                            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                            result = parser == null ? json : parser.parse(json);
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged; the callback still runs below, with null.
                    Logger.w("FacebookTokenHelper", path + " failed: " + e);
                }
                final Object data = result;
                // The post happens whether or not the request succeeded, so each call produces
                // exactly one callback on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(data);
                    }
                });
            }
        }.start();
    }
}
