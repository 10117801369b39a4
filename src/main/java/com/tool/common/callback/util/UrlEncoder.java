/*
 * Joins a map into a query-style string, encoding each key and value as UTF-8 and separating pairs
 * with '&'. Pairs follow the map's iteration order.
 */
package com.tool.common.callback.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncoder {

    /**
     * "k1=v1&k2=v2", URL-encoded as UTF-8; empty for a null or empty map. Null values are skipped.
     */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A skipped entry adds no separator: {"a":"x y","b":null} gives "a=x+y".
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // URLEncoder uses form encoding, so a space becomes '+' rather than "%20".
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // reached in practice.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }
}
