/*
 * Builds a Volley request whose body is a multipart form. Each param becomes a UTF-8 text part,
 * and the bitmap, compressed to JPEG at quality 90, becomes a file part named partName. All parts
 * are assembled once in the constructor; getBody serialises them each time Volley asks. The reply
 * is decoded to a string in parseNetworkResponse and turned into a JSONObject in deliverResponse,
 * so network errors and JSON parse failures both reach callback.onError.
 */
package com.tool.common.callback;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipart upload of a bitmap (JPEG, under partName) with text params; the reply is parsed as JSON.
 */
public class BitmapUploadRequest extends Request<String> {

    /**
     * Holds every part. getBodyContentType reads its content type from this same entity, so the
     * boundary in the header matches the one in the body.
     */
    private final MultipartEntity multipartEntity = new MultipartEntity();
    private final Map<String, String> headers;
    private final JsonCallback callback;

    public BitmapUploadRequest(int method, String url, Map<String, String> headers,
                               Map<String, String> params, String partName, Bitmap bitmap,
                               final JsonCallback callback) {
        // Volley's error listener forwards to the callback; with a null callback, errors are
        // dropped.
        super(method, url, error -> {
            if (null != callback) {
                callback.onError(error);
            }
        });
        this.headers = headers;
        this.callback = callback;
        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null param value is still sent, as an empty text part, rather than left out.
                String value = entry.getValue() == null ? "" : entry.getValue();
                multipartEntity.addPart(entry.getKey(), new StringBody(value, ContentType.create("text/plain", "UTF-8")));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The JPEG bytes go in as a file part whose file name is partName plus ".jpg", e.g.
        // "avatar" becomes "avatar.jpg".
        multipartEntity.addPart(partName, new ByteArrayBody(out.toByteArray(), "image/jpeg", partName + ".jpg"));
        // 25000 ms timeout, one retry and a backoff multiplier of 1.0; uploads are never served
        // from or stored in Volley's cache.
        setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0F));
        setShouldCache(false);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // The multipart content type carries the boundary the entity generated.
        return multipartEntity.getContentType().getValue();
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call, so Volley adding entries cannot alter the headers passed to
        // the constructor.
        Map<String, String> result = new HashMap<>();
        if (null != headers) {
            result.putAll(headers);
        }
        return result;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header, defaulting to UTF-8; an unknown
            // charset name falls back to the platform default.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (null == callback) {
            return;
        }
        try {
            // Non-JSON replies surface here as a JSONException passed to onError, not as a
            // success.
            callback.onSuccess(new JSONObject(response));
        } catch (JSONException e) {
            callback.onError(e);
        }
    }
}
