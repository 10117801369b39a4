package com.tool.common.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Multipart请求，响应内容保存到文件
 *
 */
public class MultipartRequest extends Request<byte[]> {

    private MultipartEntity multipartEntity = new MultipartEntity();
    private final Object lock = new Object();//用于线程同步
    private Response.Listener<byte[]> listener;
    private Map<String, String> headers;
    private Map<String, String> responseHeaders;
    private Map<String, String> params;

    /**
     * @param method       request method get post
     * @param url
     * @param headers
     * @param params       请求参数 key、value
     * @param cacheFile
     * @param fileCallback
     */
    public MultipartRequest(final int method,
                            final String url,
                            final Map<String, String> headers,
                            final Map<String, String> params,
                            final File cacheFile,
                            final FileCallback fileCallback) {
        // Request errors are printed and then passed on as onError. fileCallback may be null, so
        // every call is guarded.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (null != fileCallback) {
                    fileCallback.onError(error);
                }
            }
        });

        this.listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                try {
                    if (null != response) {
                        // The whole response body overwrites cacheFile. Exceptions while writing
                        // go to onFailure with their message, not to onError.
                        FileOutputStream outputStream = new FileOutputStream(cacheFile);
                        try {
                            outputStream.write(response);
                        } finally {
                            outputStream.close();
                        }
                        if (null != fileCallback) {
                            fileCallback.onFileSaved(cacheFile);
                        }
                    } else {
                        if (null != fileCallback) {
                            fileCallback.onFailure("response == null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != fileCallback) {
                        fileCallback.onFailure("catch Exception: " + e.getLocalizedMessage());
                    }
                }
            }
        };

        this.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0F));

        if (null != params) {
            try {
                if (params.size() > 0) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String value = entry.getValue();
                        // A null value is sent as an empty string, so every key still becomes a
                        // part.
                        if (null == value) {
                            value = "";
                        }
                        // Each value is a UTF-8 text part.
                        multipartEntity.addPart(entry.getKey(), new StringBody(value, Charset.forName("UTF-8")));
                    }
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        this.setShouldCache(false);
        this.headers = headers;
        // The raw params are also kept, because getParams() returns them when getMethod() is 0.
        this.params = params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The body is the serialized multipart entity, which must match the Content-Type that
            // getBodyContentType() reports.
            multipartEntity.writeTo(bos);// 向byteArrayOutputStream中写内容。
        } catch (IOException e) {
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        this.responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns a fresh copy, so changes by the caller never reach the stored headers. The copy
        // is empty when no headers were given.
        Map<String, String> headers = new HashMap<>();
        if (null != this.headers) {
            headers.putAll(this.headers);
        }
        return headers;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        Response.Listener<byte[]> listener;
        // The listener is read under the lock to pair with cancel() clearing it. The callback runs
        // outside the lock, so a slow file write cannot block cancel().
        synchronized (lock) {
            listener = this.listener;// 只保留一个引用
        }
        // After cancel() the listener is null, and later responses are dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        // The multipart content type includes the boundary, so it must come from the same entity
        // that getBody() writes.
        return multipartEntity.getContentType().getValue();
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // When getMethod() is 0 the params are returned as a copy; otherwise the superclass decides.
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
