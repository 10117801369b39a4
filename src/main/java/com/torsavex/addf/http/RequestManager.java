/*
 * Keeps one process-wide Volley queue backed by OkHttp and routes calls onto it. createRequest
 * sends absolute http or https URLs as plain form requests and every other path through
 * EncryptedRequest, which needs the native encryption library that the constructor initialises
 * once. The verb helpers only choose the method and, for absolute GET URLs, move the parameters
 * into the query string. Downloads and bitmap uploads are queued directly without encryption.
 */
package com.torsavex.addf.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valbelix.library.encryption.JNIUtils;
import com.tool.common.callback.BitmapRequest;
import com.tool.common.callback.FileCallback;
import com.tool.common.callback.FormRequest;
import com.tool.common.callback.JsonCallback;
import com.tool.common.callback.MultipartRequest;
import com.tool.common.callback.OkHttpStack;
import com.tool.common.callback.util.UrlEncoder;
import com.tool.common.utils.Logger;

import java.io.File;
import java.util.Map;

import okhttp3.OkHttpClient;

public class RequestManager {

    private RequestQueue requestQueue;
    private Context context;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile RequestManager instance = null;

    private RequestManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        requestQueue = Volley.newRequestQueue(context,new OkHttpStack(mOkHttpClient));

        // The native library is initialised here, before any EncryptedRequest can be created
        // through this class.
        Logger.d("Encryption", "ret=" + JNIUtils.init(this.context));
        Logger.d("Encryption", "host=" + BaseApi.BASE_URL);
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    // Absolute URLs are sent as plain requests, relative paths go through the encrypted entry point.
    private StringRequest createRequest(int method, String url, Map<String, String> headers,
                                        Map<String, String> params,
                                        Map<String, String[]> arrayParams,
                                        JsonCallback callback) {
        StringRequest request;
        // A null or empty url also takes the encrypted branch; the prefix test is case-sensitive
        // and covers https as well.
        if (!TextUtils.isEmpty(url)
                && url.startsWith("http")) {
            request = new FormRequest(method, url, headers, params, arrayParams, callback);
        } else {
            request = new EncryptedRequest(context, method, url, headers, params, arrayParams, callback);
        }
        // The request is queued at once; the returned object lets the caller cancel it.
        requestQueue.add(request);
        return request;
    }


    public StringRequest delete(String url, Map<String, String> headers,
                                Map<String, String> params, JsonCallback callback) {
        return createRequest(Request.Method.DELETE, url, headers, params, null, callback);
    }

    public StringRequest get(String url, Map<String, String> headers,
                             Map<String, String> params, JsonCallback callback) {
        // Only absolute URLs get a query string; relative GETs carry params inside the encrypted
        // body instead.
        if (!TextUtils.isEmpty(url)
                && url.startsWith("http")) {
            String paramsStr = UrlEncoder.encode(params);
            if (!TextUtils.isEmpty(paramsStr)) {
                // An existing query gets an ampersand plus the encoded params, otherwise a
                // question mark is added; params is then passed as null so the values are not sent
                // twice.
                url = url.indexOf("?") > 0 ? url + "&" + paramsStr : url + "?" + paramsStr;
            }
            return createRequest(Request.Method.GET, url, headers, null, null, callback);
        }
        return createRequest(Request.Method.GET, url, headers, params, null, callback);
    }

    public StringRequest get(String url, Map<String, String> headers, Map<String, String> params,
                             Map<String, String[]> arrayParams, JsonCallback callback) {

        // This overload queues the request as POST, so an encrypted call carries POST as its
        // method name.
        return createRequest(Request.Method.POST, url, headers, params, arrayParams, callback);
    }

    public MultipartRequest downloadFile(String url, Map<String, String> headers,
                                       Map<String, String> params, File file,
                                       FileCallback callback) {
        // Queued directly, so relative paths are not routed through the encrypted entry.
        MultipartRequest request = new MultipartRequest(Request.Method.GET, url,
                headers, params, file, callback);
        requestQueue.add(request);
        return request;
    }

    public BitmapRequest uploadBitmap(String url, Map<String, String> headers,
                                       Map<String, String> params, String name, Bitmap bitmap,
                                       JsonCallback callback) {
        BitmapRequest request = new BitmapRequest(Request.Method.POST, url,
                headers, params, name, bitmap, callback);
        requestQueue.add(request);
        return request;
    }

    public StringRequest put(String url, Map<String, String> headers, Map<String, String> params,
                             JsonCallback callback) {
        return createRequest(Request.Method.PUT, url, headers, params, null, callback);
    }

    public StringRequest post(String url, Map<String, String> headers, Map<String, String> params,
                              JsonCallback callback) {
        return createRequest(Request.Method.POST, url, headers, params, null, callback);
    }

}
