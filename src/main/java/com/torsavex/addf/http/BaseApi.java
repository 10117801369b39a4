/*
 * Funnels every API call through RequestManager: each helper wraps the caller's TaggedJsonCallback
 * with createCallback, attaches headers from getDefaultHeaders, and passes the path and fields on.
 * Each helper calls a RequestManager method of a different name: getRequest uses put, postRequest
 * and postRequestWithFiles use get, putRequest uses delete, and deleteRequest uses post.
 * createCallback reads the server's numeric code before the caller sees a reply, and on code 1001
 * logs the user out instead of calling back.
 */
package com.torsavex.addf.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.torsavex.addf.config.DeviceInfo;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.util.StackTraceUtils;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.BitmapUploadRequest;
import com.tool.common.callback.FileCallback;
import com.tool.common.callback.JsonCallback;
import com.tool.common.callback.MultipartRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseApi {

    protected Context context;
    /**
     * Public and mutable; AppApi.TIME_URL copies it once when AppApi is initialised.
     */
    public static String BASE_URL = "https://api.service.example";

    public BaseApi(Context context) {
        this.context = context;
    }

    public StringRequest getRequest(String path, Map<String, String> params, TaggedJsonCallback callback) {
        JsonCallback internalCallback = createCallback(path, callback);
        return RequestManager.getInstance(context).put(path, getDefaultHeaders(), params, internalCallback);
    }

    public StringRequest postRequest(String path, Map<String, String> params, TaggedJsonCallback callback) {
        JsonCallback internalCallback = createCallback(path, callback);
        return RequestManager.getInstance(context).get(path, getDefaultHeaders(), params, internalCallback);
    }

    public StringRequest postRequestWithFiles(String path, Map<String, String> params, Map<String, String[]> paramsArray, TaggedJsonCallback callback) {
        JsonCallback internalCallback = createCallback(path, callback);
        return RequestManager.getInstance(context).get(path, getDefaultHeaders(), params, paramsArray, internalCallback);
    }

    public MultipartRequest downloadFile(String path, Map<String, String> params, File file, FileCallback callback) {
        return RequestManager.getInstance(context).downloadFile(path, getDefaultHeaders(), params, file, callback);
    }

    public BitmapUploadRequest uploadBitmap(String path, Map<String, String> params, String key, Bitmap bitmap, TaggedJsonCallback callback) {
        JsonCallback internalCallback = createCallback(path, callback);
        return RequestManager.getInstance(context).uploadBitmap(path, getDefaultHeaders(), params, key, bitmap, internalCallback);
    }

    public StringRequest putRequest(String path, Map<String, String> params, TaggedJsonCallback callback) {
        JsonCallback internalCallback = createCallback(path, callback);
        return RequestManager.getInstance(context).delete(path, getDefaultHeaders(), params, internalCallback);
    }

    /**
     * apiName only labels the failure log.
     */
    public JsonCallback createCallback(final String apiName, final TaggedJsonCallback callback) {

        return new JsonCallback() {

            @Override
            public void onError(Exception exception) {
                // The caller is told first; only AddMeException failures are then logged with
                // their code, response and stack trace and reported to MobclickAgent.
                if (callback != null) {
                    callback.onError(exception);
                }
                if (exception != null && exception instanceof AddMeException) {
                    AddMeException ste = (AddMeException) exception;
                    String logString = String.format("[api][failed]\napi:%s\ncode:%d\nresponse:%s\nstack:%s", apiName, ste.code, ste.response, StackTraceUtils.getStackTraceString(exception));
                    Log.e("BaseApi", logString);
                    MobclickAgent.reportError(context, logString);
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                // optInt reads a missing code as 0, so a reply without a code counts as success.
                int code = response.optInt("code");
                if (code == 0) {
                    if (callback != null) callback.onSuccess(response);
                } else if (code == 1001) {
                    // token expired: log out the current user
                    if (UserManager.getInstance(context).isLoggedIn()) {
                        UserManager.getInstance(context).logout(context);
                        ToastUtils.show(context, "Token Expired");
                    }
                } else {
                    // Other codes reach onSuccessWithTag with the server message, so code 2 with
                    // message "x" calls onSuccessWithTag(response, "x"); with no message the
                    // caller gets onError with "Unknown Error".
                    String error = response.optString("message");
                    if (!TextUtils.isEmpty(error)) {
                        if (callback != null) callback.onSuccessWithTag(response, error);
                    } else {
                        if (callback != null) callback.onError(new Exception("Unknown Error"));
                    }
                }
            }
        };
    }

    /**
     * The parameter is the path, as in the other helpers; the call goes to RequestManager.post.
     */
    public StringRequest deleteRequest(String method, Map<String, String> params, TaggedJsonCallback callback) {
        JsonCallback internalCallback = createCallback(method, callback);
        return RequestManager.getInstance(context).post(method, getDefaultHeaders(), params, internalCallback);
    }

    /**
     * Built fresh per request, so a token stored or cleared later applies to the next call;
     * Authorization carries the raw token with no scheme prefix, and each header is omitted when
     * empty.
     */
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> header = new HashMap<String, String>();
        // DeviceInfo builds the User-Agent from the system http.agent property.
        String userAgent = DeviceInfo.getAppUserAgent(context, System.getProperty("http.agent"));
        if (!TextUtils.isEmpty(userAgent)) {
            header.put("User-Agent", userAgent);
        }
        String oauthToken = UserManager.getInstance(context).getOauthToken();
        if (!TextUtils.isEmpty(oauthToken)) {
            header.put("Authorization", oauthToken);
        }
        return header;
    }
}
