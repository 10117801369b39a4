/*
 * Sends an API call as an encrypted JSON envelope and decrypts the reply. The seven-argument
 * constructor flattens the parameter maps into arrays. It passes them to the native encryptor
 * together with the authorization value, the original method name, the path and the server time
 * offset, and stores the result as a JSON object with a data field that getBody later returns.
 * Every request goes out as POST to the entry URL. The response listener base64-decodes and
 * natively decrypts the reply's data field before passing the parsed JSON to the callback.
 * RequestManager initialises the native library before it creates these requests.
 */
package com.torsavex.addf.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.torsavex.addf.manager.ServerTimeSync;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valbelix.library.encryption.JNIUtils;
import com.tool.common.callback.JsonCallback;
import com.tool.common.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedRequest extends StringRequest {

    /**
     * Alternating keys and values of the single-valued parameters; its length goes to the
     * encryptor as the element count.
     */
    private String[] pairs;
    private String[] multiValues;
    /**
     * Group sizes for multiValues, each counting the key plus its values.
     */
    private int[] paramCounts;
    /**
     * Authorization header value, taken out of the outgoing headers and carried inside the
     * encrypted payload instead.
     */
    private String authorization = null;
    private Map<String, String> headers;
    /**
     * JSON envelope built in the constructor; it stays null when encryption throws or returns
     * empty, which makes getBody throw.
     */
    private String encryptedBody = null;

    public EncryptedRequest(final Context context, final int method, String url,
                            Map<String, String> headers, Map<String, String> params,
                            final JsonCallback callback) {
        // The caller's url is never the target; it reaches the server only as the encrypted path
        // in the seven-argument constructor, and this constructor does not use params.
        super(method, BaseApi.BASE_URL + "/v1/entry", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String data;
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // A reply without a string data field is reported with code 1 and the raw
                    // response.
                    data = responseJson.getString("data");
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(new AddMeException(1, response, e));
                    }
                    return;
                }
                JSONObject json;
                try {
                    // A decryption or parsing failure is reported with code 2 and the
                    // still-encrypted data; an empty data field decodes to an empty string, which
                    // JSONObject rejects, so it also lands here.
                    String dataDecoded = decodeResponse(context,data);
                    json = new JSONObject(dataDecoded);
                    Logger.log(String.format("url=%s, response=%s", url, dataDecoded));
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(new AddMeException(2, data, e));
                    }
                    return;
                }
                if (callback != null && json != null) {
                    callback.onSuccess(json);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                Logger.d("Encryption", "onErrorResponse error");
            }
        });
        // headers must be non-null; removing the key also changes the caller's map.
        authorization = headers.remove("Authorization");
        this.headers = headers;
        // 15-second timeout with Volley's default retry count and backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
    }

    /**
     * Always sent as POST to the entry endpoint; the requested method and path are
     * encrypted into the JSON body together with the parameters.
     */
    public EncryptedRequest(Context context, int method, String url, Map<String, String> headers,
                            Map<String, String> params, Map<String, String[]> paramsArray,
                            JsonCallback callback) {
        // The given method is kept only for the encrypted payload, while the transport method is
        // fixed to POST.
        this(context, Method.POST, url, headers, params, callback);
        setPairs(params);
        setMultiValues(paramsArray);
        if (pairs == null || multiValues == null) {
            Logger.i("Encryption",
                    pairs == null ? "mParams" : "mParamsArray" + " = null");
            pairs = new String[0];
            multiValues = new String[0];
        }
        String eJson = null;
        // 32 values in the range 0 to 99 are drawn from SecureRandom for each request and passed
        // to the encryptor with the rest.
        Random random = new SecureRandom();
        int[] tempInt = new int[32];
        for (int i = 0; i < 32; i++) {
            tempInt[i] = random.nextInt(100);
        }
        try {
            // Any exception from the native call leaves eJson null, so no body is built.
            eJson = JNIUtils.startEncript(context, tempInt, getAuthorization(), methodName(method),
                    url, pairs, pairs.length, multiValues,
                    paramCounts, paramCounts.length,
                    (int) ServerTimeSync.timeOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(eJson)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", eJson);
                encryptedBody = jsonObject.toString();
                Logger.d("Encryption", "eJson = " + encryptedBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Flattens the map into key, value, key, value, ...
    private void setPairs(Map<String, String> mParams) {
        if (mParams == null || mParams.size() == 0) {
            pairs = new String[0];
            return;
        }
        // For {a=1, b=2} this gives [a, 1, b, 2], in the map's key iteration order, so the order
        // depends on the map implementation.
        pairs = new String[mParams.size() * 2];
        Set<String> keySet = mParams.keySet();
        int index = 0;
        for (String key : keySet) {
            pairs[index * 2] = key;
            pairs[index * 2 + 1] = mParams.get(key);
            index++;
        }
    }

    private String getAuthorization() {
        // A null or empty authorization is passed to the encryptor as an empty string.
        return TextUtils.isEmpty(authorization) ? "" : authorization;
    }

    private static String methodName(int method) {
        // Any code other than GET, POST or PUT, such as HEAD or PATCH, is labelled DELETE.
        return method == Method.GET ? "GET"
                : method == Method.POST ? "POST"
                : method == Method.PUT ? "PUT"
                : "DELETE";
    }

    private static String decodeResponse(Context context, String data) throws Exception {

        String responseStr = "";
       // The Base64 text is decoded to bytes and the native library decrypts them; the result
       // becomes a String in the platform default charset.
       byte[] decrypted = Base64.decode(data,Base64.DEFAULT);
        if (decrypted != null && decrypted.length != 0) {
            byte[] dDate = JNIUtils.decodeServerData(context, decrypted, (decrypted.length));
           responseStr = new String(dDate);
        }

        return responseStr;
    }

    // Flattens each entry into key followed by its values; paramCounts holds the length of each group.
    private void setMultiValues(Map<String, String[]> mParamsArray) {
        if (mParamsArray == null || mParamsArray.size() == 0) {
            multiValues = new String[0];
            paramCounts = new int[0];
            return;
        }

        List<String> paramList = new ArrayList<String>();
        paramCounts = new int[mParamsArray.size()];
        Set<String> keySet = mParamsArray.keySet();
        int index = 0;
        for (String key : keySet) {
            String[] value = mParamsArray.get(key);
            paramList.add(key);
            paramList.addAll(Arrays.asList(value));
            // Example: {ids=[3, 4]} gives multiValues [ids, 3, 4] and paramCounts [3]; each value
            // array must be non-null.
            paramCounts[index] = value.length + 1;
            index++;
        }
        multiValues = paramList.toArray(new String[paramList.size()]);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // When encryption failed or produced nothing, the request fails as soon as Volley asks for
        // the body, rather than sending an empty post.
        if (TextUtils.isEmpty(encryptedBody)) {
            throw new AuthFailureError("encrypt encode error");
        }
        // Volley's params encoding, UTF-8 unless overridden, which matches the charset named in
        // the content type.
        String payloadEncoding = getParamsEncoding();
        try {
            String dataStr = new StringBuilder(encryptedBody).toString();
            return dataStr.getBytes(payloadEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + payloadEncoding, e);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so changes made by the network layer do not reach the
        // stored headers.
        Map<String, String> headers = new HashMap<>();
        if (this.headers != null) {
            headers.putAll(this.headers);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }
}
