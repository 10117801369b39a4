/*
 * Adapts Volley's BaseHttpStack to OkHttp. Each Volley request is copied into an OkHttp request,
 * run synchronously on the calling thread, and the OkHttp response is wrapped as a Volley
 * HttpResponse. A per-request client is derived from the shared one with newBuilder, so connect,
 * read and write timeouts follow the request's own timeout while the rest of the shared client's
 * setup is kept.
 */
package com.tool.common.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley transport backed by OkHttp.
 */
public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Volley's current timeout for this request, which its retry policy may raise between
        // attempts.
        int timeout = request.getTimeoutMs();
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // header() replaces earlier values of the same name, so entries from additionalHeaders
        // override request headers that share a name.
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        for (Map.Entry<String, String> h : additionalHeaders.entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        // A null body means no RequestBody; the content type is only parsed when bytes exist.
        byte[] body = request.getBody();
        RequestBody requestBody = body == null ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            // This legacy method becomes POST when a body exists; otherwise the builder's default
            // GET is kept.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) {
                    builder.post(requestBody);
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE is the only body-carrying case that passes a possibly null body straight
                // through.
                builder.delete(requestBody);
                break;
            case Request.Method.POST:
                // OkHttp rejects POST, PUT and PATCH without a body, so orEmpty supplies a
                // zero-length one.
                builder.post(orEmpty(requestBody));
                break;
            case Request.Method.PUT:
                builder.put(orEmpty(requestBody));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are always sent without a body, even if the Volley request has
                // one.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(orEmpty(requestBody));
                break;
            default:
                // Any method code other than the nine handled here fails before a call is made.
                throw new IllegalStateException("Unknown method type.");
        }
        // Blocks until headers arrive; the body is left as a stream for Volley to read.
        Response response = timed.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        // One Header per name/value pair, so a header repeated in the response stays as separate
        // entries.
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), headers);
        }
        // OkHttp reports a content length of -1 when it is unknown; that value is passed on as is.
        return new HttpResponse(response.code(), headers, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }

    private static RequestBody orEmpty(RequestBody body) {
        // The empty body has no media type, so no Content-Type is attached by it.
        return body != null ? body : RequestBody.create(null, new byte[0]);
    }
}
