/*
 * Sends a Volley string request with form-encoded parameters and hands the reply to a JsonCallback
 * as a JSONObject. The listener logs the raw text and parses it. A parse failure or a Volley error
 * reaches onError, a parsed object reaches onSuccess, and both are dropped when the callback is
 * null. For methods 1 to 3, getBody() builds the form body itself from params followed by
 * multiValueParams, and getHeaders() returns a fresh copy of the given headers.
 */
package com.tool.common.callback;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * form 提交
 *
 */
public class FormRequest extends StringRequest {

    public Map<String, String> headers;
    public Map<String, String> params;
    public Map<String, String[]> multiValueParams;

    public FormRequest(final int method,
                       final String url,
                       final Map<String, String> headers,
                       final Map<String, String> params,
                       final JsonCallback callback) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(String.format("response=%s", response));
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    if (null != callback) {
                        callback.onError(e);
                    }
                    // Returning here keeps onSuccess from running after onError for the same
                    // reply.
                    return;
                }
                if (null != callback && null != jsonObject) {
                    callback.onSuccess(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != callback) {
                    callback.onError(error);
                }
            }
        });
        this.headers = headers;
        this.params = params;
        // The first timeout is 15 s with one retry and a multiplier of 1.0; Volley grows the
        // timeout by timeout times multiplier, so the retry waits 30 s.
        this.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
    }

    /**
     * @param method
     * @param url
     * @param headers
     * @param params
     * @param multiValueParams
     * @param callback
     */
    public FormRequest(final int method,
                       final String url,
                       final Map<String, String> headers,
                       final Map<String, String> params,
                       final Map<String, String[]> multiValueParams,
                       final JsonCallback callback) {
        this(method, url, headers, params, callback);
        // This field is set after the delegated constructor runs, so the other constructor leaves
        // it null and getBody() skips it.
        this.multiValueParams = multiValueParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result;
        int method = getMethod();
        // 仅对方法 1、2、3 编码表单参数
        if (method == 1 || method == 2 || method == 3) {
            // This charset drives both the URL encoding and the conversion of the finished string
            // to bytes.
            String paramsEncoding = getParamsEncoding();
            StringBuilder encodedParams = new StringBuilder();
            try {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Empty keys and null values are left out, and every pair ends with '&';
                        // a=1 and b="x y" give a=1&b=x+y& with a trailing ampersand.
                        if (!TextUtils.isEmpty(key) && value != null) {
                            encodedParams.append(URLEncoder.encode(key, paramsEncoding));
                            encodedParams.append('=');
                            encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                            encodedParams.append('&');
                        }
                    }
                }
                if (multiValueParams != null) {
                    for (Map.Entry<String, String[]> entry : multiValueParams.entrySet()) {
                        String key = entry.getKey();
                        String[] values = entry.getValue();
                        // Each non-null value repeats its key, so tag mapped to {"a", null, "b"}
                        // adds tag=a&tag=b&.
                        if (!TextUtils.isEmpty(key) && (values != null) && (values.length > 0)) {
                            for (String value : values) {
                                if (value != null) {
                                    encodedParams.append(URLEncoder.encode(key, paramsEncoding));
                                    encodedParams.append('=');
                                    encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                                    encodedParams.append('&');
                                }
                            }
                        }
                    }
                }
                // This returns from inside the branch, so result is used only by the other
                // methods; with no pairs the body has zero bytes.
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                // The checked encoding exception is rethrown unchecked, with the charset name
                // attached.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        } else {
            // Volley's method constants put POST, PUT and DELETE at 1 to 3; any other method falls
            // back to the superclass body, which Volley builds from getParams().
            result = super.getBody();
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map on each call keeps the stored headers apart from changes made by callers, and
        // null headers give an empty map.
        Map<String, String> headers = new HashMap<>();
        if (null != this.headers) {
            headers.putAll(this.headers);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // When getMethod() is 0 the params are returned as a copy; otherwise the superclass result is
        // returned.
        if (getMethod() == 0) {
            Map<String, String> params = new HashMap<>();
            if (this.params != null) {
                params.putAll(this.params);
            }
            return params;
        }
        return super.getParams();
    }
}
